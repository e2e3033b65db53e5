/*
 * Thin client that starts or stops a TorrentFile through the bound service and returns the
 * service's result, or returns false without a call while unbound.
 */
package se.ixdelio.base.torrent.client;

import android.content.Context;

import se.ixdelio.base.torrent.file.TorrentFile;

/**
 * Torrent control
 */
public class TorrentControl extends TorrentServiceClient {

    public TorrentControl(Context context) {
        super(context);
    }

    public boolean startTorrent(TorrentFile torrentFile) {
        if (bound) {
            return service.startTorrentFile(torrentFile);
        }
        return false;
    }

    public boolean stopTorrent(TorrentFile torrentFile) {
        if (bound) {
            return service.stopTorrentFile(torrentFile);
        }
        return false;
    }

}
