/*
 * Passes each file list emitted to the subscription made in PlayerActivity.onCreate on to
 * onFilesLoaded, casting every result to SelectableArray.
 */
package se.ixdelio.mobile.ui.player;

import se.ixdelio.store.SelectableArray;

public final class PlayerResultListener implements io.reactivex.functions.Consumer {

    private final PlayerActivity playerActivity;

    public PlayerResultListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void accept(Object result) {
        PlayerActivity.onFilesLoaded(playerActivity, (SelectableArray) result);
    }
}
