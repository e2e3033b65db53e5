/*
 * Immutable value for one file, built by TorrentService.getFiles in the torrent's own file order.
 */
package se.ixdelio.base.torrent;

/**
 * One file of a torrent: its path inside the torrent and its size in bytes.
 */
public final class TorrentFileEntry {
    public final String path;
    public final long size;

    public TorrentFileEntry(String path, long size) {
        this.path = path;
        this.size = size;
    }

    @Override
    public String toString() {
        return path + " (" + size + " bytes)";
    }
}
