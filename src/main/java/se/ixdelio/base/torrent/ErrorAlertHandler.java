/*
 * Store observer that passes each new connections limit state to the torrent service's
 * connections-limit handler, holding only the service it was built with.
 */
package se.ixdelio.base.torrent;

import se.ixdelio.settings.ConnectionsLimitHolder;
import se.ixdelio.arch.Store;

public final class ErrorAlertHandler implements Store.Observer<ConnectionsLimitHolder> {

    private final TorrentService service;

    public ErrorAlertHandler(TorrentService service) {
        this.service = service;
    }

    @Override
    public final void onChanged(ConnectionsLimitHolder state) {
        service.onConnectionsLimitChanged(state);
    }

}
