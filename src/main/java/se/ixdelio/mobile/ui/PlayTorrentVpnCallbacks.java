/*
 * Adapts the VPN warning dialog to a torrent start. The dialog may continue only if the fragment
 * finds enough space for the cache entry, and in that case the fragment runs the action.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.mobile.ui.dialogs.VpnAlertDialog;
import se.ixdelio.model.CacheEntry;

/**
 * Continuing without VPN plays the torrent when there is space for it.
 */
final class PlayTorrentVpnCallbacks implements VpnAlertDialog.VpnAlertCallbacks {
    private final BaseDetailsFragment fragment;
    private final CacheEntry source;
    private final Runnable callable;

    PlayTorrentVpnCallbacks(BaseDetailsFragment fragment, CacheEntry source, Runnable callable) {
        this.fragment = fragment;
        this.source = source;
        this.callable = callable;
    }

    @Override
    public boolean isContinueAllowed() {
        // The dialog gets whatever runIfSpaceAvailable returns, so a false result there also
        // refuses the continue.
        return fragment.runIfSpaceAvailable(source, callable);
    }
}
