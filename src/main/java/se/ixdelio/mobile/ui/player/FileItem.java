/*
 * Subtitle track for a single chosen file; selecting it loads its path into the player.
 */
package se.ixdelio.mobile.ui.player;

import com.player.BasePlayerActivity;

final class FileItem extends BasePlayerActivity.SubtitleTrack {

    private final PlayerActivity playerActivity;

    FileItem(PlayerActivity playerActivity, String path, String title) {
        playerActivity.super(path, title);
        this.playerActivity = playerActivity;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        playerActivity.loadSubtitle(getValue());
    }
}
