/*
 * Subtitle track for one episode file; choosing it loads its path into the player.
 */
package se.ixdelio.mobile.ui.player;

import com.player.BasePlayerActivity;

final class EpisodeItem extends BasePlayerActivity.SubtitleTrack {

    private final PlayerActivity playerActivity;

    EpisodeItem(PlayerActivity playerActivity, String path, String title) {
        // The activity is the enclosing instance the inner SubtitleTrack needs.
        playerActivity.super(path, title);
        this.playerActivity = playerActivity;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        playerActivity.loadSubtitle(getValue());
    }
}
