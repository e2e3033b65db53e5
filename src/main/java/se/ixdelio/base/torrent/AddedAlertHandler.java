/*
 * Forwards each new maximum download speed state from the store straight to the torrent service,
 * keeping no state beyond the service reference.
 */
package se.ixdelio.base.torrent;

import se.ixdelio.settings.MaxDownloadSpeedHolder;
import se.ixdelio.arch.Store;

public final class AddedAlertHandler implements Store.Observer<MaxDownloadSpeedHolder> {

    private final TorrentService service;

    public AddedAlertHandler(TorrentService service) {
        this.service = service;
    }

    @Override
    public final void onChanged(MaxDownloadSpeedHolder state) {
        service.onMaxDownloadSpeedChanged(state);
    }

}
