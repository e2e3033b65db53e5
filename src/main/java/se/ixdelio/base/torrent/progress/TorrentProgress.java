/*
 * Immutable progress snapshot posted to a TorrentFile. TorrentService fills both counts in KiB and
 * keeps total at least 1.
 */
package se.ixdelio.base.torrent.progress;

/**
 * The progress of the watched torrent: while buffering, how much of the buffer is filled; while
 * downloading in order, how much of the file is there. Both counts are in the same unit.
 */
public final class TorrentProgress {
    public final TorrentStatus status;
    public final int downloaded;
    public final int total;

    public TorrentProgress(TorrentStatus status, int downloaded, int total) {
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
    }
}
