/*
 * The phase carried in each TorrentProgress: BUFFERING until onPrepared, then SEQUENTIAL_DOWNLOAD.
 */
package se.ixdelio.base.torrent.progress;

/**
 * What the watched torrent is doing: filling the buffer before playback can start, or downloading
 * the rest in order while it plays.
 */
public enum TorrentStatus {
    BUFFERING, SEQUENTIAL_DOWNLOAD
}
