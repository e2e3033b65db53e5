package se.ixdelio.mobile.ui.player;

/**
 * The player screen that the watch flow starts: extras "watch-info" (a PlaybackEvent) and
 * "hold-on-over", and the media file's Uri as data.
 */
public final class VideoActivity extends PlayerActivity {
}
