/*
 * Client for the watch flow that sends a stop-watch intent to the service as a foreground start.
 * While bound, it also cancels a TorrentFile or configures one for a playback event.
 */
package se.ixdelio.base.torrent.client;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import se.ixdelio.base.torrent.TorrentService;
import se.ixdelio.base.torrent.file.TorrentFile;
import se.ixdelio.model.PlaybackEvent;

/**
 * Control specific for watch action
 */
public class TorrentWatchControl extends TorrentServiceClient {

    public TorrentWatchControl(Context context) {
        super(context);
    }

    /**
     * Works without a binding because the action travels by intent, and startForegroundService
     * starts the service if it is not running.
     */
    public void requestStopWatch() {
        Intent intent = TorrentService.createIntent(context);
        intent.setAction("action-stop-watch");
        ContextCompat.startForegroundService(context, intent);
    }

    public void cancelTorrent(TorrentFile torrentFile) {
        if (bound) {
            service.stopTorrentFile(torrentFile);
        }
    }

    public void configureTorrent(PlaybackEvent event, TorrentFile torrentFile) {
        if (bound) {
            service.configureTorrentFile(event, torrentFile);
        }
    }

}
