/*
 * Callbacks that TorrentService delivers on the main thread: onStarted once the file is chosen,
 * onPrepared once the buffer is full.
 */
package se.ixdelio.base.torrent.file;

import se.ixdelio.base.torrent.progress.TorrentProgress;

/**
 * Listens to the torrent being watched: its download progress, the start of the download and the
 * moment enough of it is there to play.
 */
public interface TorrentFile {
    void onProgress(TorrentProgress progress);

    void onStarted();

    void onPrepared();
}
