/*
 * Observes an integer setting in the store and hands every new value to the torrent service as the
 * maximum upload speed.
 */
package se.ixdelio.base.torrent;

import se.ixdelio.settings.IntValueState;
import se.ixdelio.arch.Store;

public final class StatusAlertHandler implements Store.Observer<IntValueState> {

    private final TorrentService service;

    public StatusAlertHandler(TorrentService service) {
        this.service = service;
    }

    @Override
    public final void onChanged(IntValueState state) {
        service.onMaxUploadSpeedChanged(state);
    }

}
