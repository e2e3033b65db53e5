// Stand-in for jlibtorrent's FileStorage: the files of a torrent, laid end to end in piece space.
package com.frostwire.jlibtorrent;

import java.util.List;

public final class FileStorage {
    private final List<String> paths;
    private final long[] sizes;
    private final long[] offsets;

    FileStorage(List<String> paths, long[] sizes) {
        this.paths = paths;
        this.sizes = sizes;
        this.offsets = new long[sizes.length];
        for (int i = 1; i < sizes.length; i++) {
            offsets[i] = offsets[i - 1] + sizes[i - 1];
        }
    }

    public int numFiles() {
        return sizes.length;
    }

    /** The path under the save folder: the torrent's name, then the file's path for a multi-file torrent. */
    public String filePath(int index) {
        return paths.get(index);
    }

    public long fileSize(int index) {
        return sizes[index];
    }

    public long fileOffset(int index) {
        return offsets[index];
    }

    public long totalSize() {
        return sizes.length == 0 ? 0 : offsets[sizes.length - 1] + sizes[sizes.length - 1];
    }
}
