/*
 * Gives all three callbacks empty bodies, so a listener overrides only what it needs, for instance
 * just onProgress.
 */
package se.ixdelio.base.torrent.progress;

import se.ixdelio.base.torrent.file.TorrentFile;

/**
 * A TorrentFile listener that ignores every event it does not override.
 */
public abstract class TorrentFileAdapter implements TorrentFile {
    @Override
    public void onProgress(TorrentProgress progress) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onPrepared() {
    }
}
