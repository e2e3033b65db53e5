// Stand-in for jlibtorrent's TorrentHandle: one torrent in the stand-in session. A worker fetches
// the metadata of a magnet from its web seed, checks the data already in the save folder, then
// downloads the wanted pieces in order (sequentially) from the web seed with HTTP Range requests,
// checks each against its SHA-1 when the metadata has one, and writes it into the save folder.
package com.frostwire.jlibtorrent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

public final class TorrentHandle {
    private final SessionManager session;
    private final Sha1Hash infoHash;
    private final File saveDir;
    private final String magnetName;
    private final List<String> magnetSeeds;

    private volatile TorrentInfo info;
    private volatile TorrentStatus.State state;
    private volatile boolean paused;
    private volatile boolean valid = true;
    private Priority[] priorities;
    private boolean[] have;
    private Thread worker;
    private final ArrayDeque<long[]> received = new ArrayDeque<>();

    TorrentHandle(SessionManager session, Sha1Hash infoHash, TorrentInfo info, String magnetName, List<String> magnetSeeds, File saveDir) {
        this.session = session;
        this.infoHash = infoHash;
        this.info = info;
        this.magnetName = magnetName;
        this.magnetSeeds = magnetSeeds;
        this.saveDir = saveDir;
        this.state = info != null ? TorrentStatus.State.CHECKING_FILES : TorrentStatus.State.DOWNLOADING_METADATA;
    }

    public boolean isValid() {
        return valid;
    }

    public Sha1Hash infoHash() {
        return infoHash;
    }

    /** The torrent's name, or the magnet's display name while the metadata is unknown. */
    public String name() {
        TorrentInfo ti = info;
        return ti != null ? ti.name() : magnetName;
    }

    public String savePath() {
        return saveDir.getAbsolutePath();
    }

    /** The metadata, or null while a magnet's is not known yet. */
    public TorrentInfo torrentFile() {
        return info;
    }

    public synchronized TorrentStatus status() {
        TorrentInfo ti = info;
        long done = 0, wanted = 0;
        if (ti != null && have != null) {
            FileStorage files = ti.files();
            for (int f = 0; f < files.numFiles(); f++) {
                if (priorities[f] != Priority.IGNORE) {
                    wanted += files.fileSize(f);
                    done += fileDone(ti, f);
                }
            }
        }
        return new TorrentStatus(state, done, wanted, paused ? 0 : lastSecondBytes(), paused);
    }

    /** Downloaded and checked bytes of each file. */
    public synchronized long[] fileProgress() {
        TorrentInfo ti = info;
        if (ti == null || have == null) {
            return new long[0];
        }
        long[] progress = new long[ti.files().numFiles()];
        for (int f = 0; f < progress.length; f++) {
            progress[f] = fileDone(ti, f);
        }
        return progress;
    }

    private long fileDone(TorrentInfo ti, int f) {
        long start = ti.files().fileOffset(f), end = start + ti.files().fileSize(f), done = 0;
        for (int p = (int) (start / ti.pieceLength()); p < ti.numPieces() && (long) p * ti.pieceLength() < end; p++) {
            if (have[p]) {
                done += Math.min(end, (long) (p + 1) * ti.pieceLength()) - Math.max(start, (long) p * ti.pieceLength());
            }
        }
        return done;
    }

    public synchronized Priority[] filePriorities() {
        return priorities != null ? priorities.clone() : new Priority[0];
    }

    public synchronized void prioritizeFiles(Priority[] newPriorities) {
        if (priorities != null && newPriorities.length == priorities.length) {
            priorities = newPriorities.clone();
            notifyAll();
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    synchronized void start(Thread thread) {
        worker = thread;
        thread.start();
    }

    synchronized void invalidate() {
        valid = false;
        if (worker != null) {
            worker.interrupt();
        }
        notifyAll();
    }

    /** The worker's body, run on its own daemon thread until the handle is removed. */
    void work() {
        try {
            if (info == null) {
                info = fetchMetadata();
            }
            synchronized (this) {
                if (priorities == null) {
                    priorities = new Priority[info.files().numFiles()];
                    Arrays.fill(priorities, Priority.DEFAULT);
                }
                have = new boolean[info.numPieces()];
                state = TorrentStatus.State.CHECKING_FILES;
            }
            checkFiles();
            while (valid) {
                int piece = nextPiece();
                if (piece < 0) {
                    continue;
                }
                byte[] data = fetchPiece(piece);
                if (data == null) {
                    continue;
                }
                byte[] expected = info.pieceHash(piece);
                if (expected != null && !Arrays.equals(expected, TorrentInfo.sha1(data, 0, data.length))) {
                    Thread.sleep(1000);
                    continue;
                }
                writePiece(piece, data);
                synchronized (this) {
                    have[piece] = true;
                }
            }
        } catch (InterruptedException e) {
            // removed from the session or the session stopped
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure ends the worker after printing the trace, while the
            // handle stays valid and its state keeps its last value; libtorrent reports such
            // errors in the torrent's status.
            e.printStackTrace();
        }
    }

    /**
     * The first wanted piece not yet here, or -1 after waiting while paused or when every wanted
     * piece is here (then the state is FINISHED, or SEEDING when all pieces are).
     */
    private synchronized int nextPiece() throws InterruptedException {
        if (paused) {
            wait();
            return -1;
        }
        boolean all = true;
        for (int p = 0; p < have.length; p++) {
            if (!have[p]) {
                all = false;
                if (wanted(p)) {
                    state = TorrentStatus.State.DOWNLOADING;
                    return p;
                }
            }
        }
        state = all ? TorrentStatus.State.SEEDING : TorrentStatus.State.FINISHED;
        wait();
        return -1;
    }

    private boolean wanted(int piece) {
        long start = (long) piece * info.pieceLength(), end = Math.min(info.totalSize(), start + info.pieceLength());
        FileStorage files = info.files();
        for (int f = 0; f < files.numFiles(); f++) {
            long fs = files.fileOffset(f), fe = fs + files.fileSize(f);
            if (fs < end && fe > start && priorities[f] != Priority.IGNORE) {
                return true;
            }
        }
        return false;
    }

    /** A magnet's single file: its size from a one-byte Range request to the first web seed that answers. */
    private TorrentInfo fetchMetadata() throws InterruptedException {
        while (true) {
            // With no ws seed in the magnet this loop only sleeps, so the state stays
            // DOWNLOADING_METADATA; libtorrent gets a magnet's metadata from peers.
            for (String seed : magnetSeeds) {
                session.acquireConnection();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(seed).openConnection();
                    try {
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(15000);
                        connection.setRequestProperty("Range", "bytes=0-0");
                        long size = -1;
                        String range = connection.getHeaderField("Content-Range");
                        if (connection.getResponseCode() == 206 && range != null && range.contains("/")) {
                            size = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
                        } else if (connection.getResponseCode() == 200) {
                            size = connection.getContentLengthLong();
                        }
                        if (size >= 0) {
                            String name = magnetName;
                            if (name == null || name.isEmpty()) {
                                String path = new URL(seed).getPath();
                                name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
                            }
                            // The metadata built here always holds a single file, sized from the
                            // seed and named by dn or by the URL's last path segment, where
                            // libtorrent uses the info dictionary that peers send.
                            return new TorrentInfo(infoHash, name, size, magnetSeeds);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | RuntimeException e) {
                    // try the next seed, then again after a pause
                } finally {
                    session.releaseConnection();
                }
            }
            Thread.sleep(2000);
        }
    }

    /** Pieces already in the save folder count as here: checked against their SHA-1 when known, else when the files reach past them. */
    private void checkFiles() throws IOException {
        for (int p = 0; p < have.length && valid; p++) {
            long start = (long) p * info.pieceLength();
            int length = (int) Math.min(info.pieceLength(), info.totalSize() - start);
            byte[] data = readPiece(start, length);
            if (data == null) {
                continue;
            }
            byte[] expected = info.pieceHash(p);
            boolean ok = expected == null || Arrays.equals(expected, TorrentInfo.sha1(data, 0, data.length));
            synchronized (this) {
                have[p] = ok;
            }
        }
    }

    private byte[] readPiece(long start, int length) throws IOException {
        byte[] data = new byte[length];
        FileStorage files = info.files();
        for (int f = 0; f < files.numFiles(); f++) {
            long fs = files.fileOffset(f), fe = fs + files.fileSize(f);
            long from = Math.max(fs, start), to = Math.min(fe, start + length);
            if (from >= to) continue;
            File file = new File(saveDir, files.filePath(f));
            if (!file.exists() || file.length() < to - fs) {
                return null;
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                raf.seek(from - fs);
                raf.readFully(data, (int) (from - start), (int) (to - from));
            }
        }
        return data;
    }

    private void writePiece(int piece, byte[] data) throws IOException {
        long start = (long) piece * info.pieceLength();
        FileStorage files = info.files();
        for (int f = 0; f < files.numFiles(); f++) {
            long fs = files.fileOffset(f), fe = fs + files.fileSize(f);
            long from = Math.max(fs, start), to = Math.min(fe, start + data.length);
            if (from >= to) continue;
            File file = new File(saveDir, files.filePath(f));
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.seek(from - fs);
                raf.write(data, (int) (from - start), (int) (to - from));
            }
        }
    }

    /**
     * The piece's bytes from the web seeds, file by file; null when paused meanwhile. A failed
     * request is tried again on the next seed, then after a pause.
     */
    private byte[] fetchPiece(int piece) throws InterruptedException {
        long start = (long) piece * info.pieceLength();
        int length = (int) Math.min(info.pieceLength(), info.totalSize() - start);
        FileStorage files = info.files();
        while (true) {
            for (String seed : info.webSeeds()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(length);
                try {
                    for (int f = 0; f < files.numFiles() && out.size() < length; f++) {
                        long fs = files.fileOffset(f), fe = fs + files.fileSize(f);
                        long from = Math.max(fs, start + out.size()), to = Math.min(fe, start + length);
                        if (from >= to) continue;
                        if (!fetchRange(info.fileUrl(seed, f), from - fs, to - fs - 1, out)) {
                            return null;
                        }
                    }
                    if (out.size() == length) {
                        return out.toByteArray();
                    }
                } catch (IOException e) {
                    // try the next seed
                }
            }
            Thread.sleep(2000);
            if (paused) {
                return null;
            }
        }
    }

    /** Appends bytes first..last of the url to out; false when paused meanwhile. */
    private boolean fetchRange(String url, long first, long last, ByteArrayOutputStream out) throws IOException, InterruptedException {
        session.acquireConnection();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Range", "bytes=" + first + "-" + last);
            int code = connection.getResponseCode();
            if (code != 206 && code != 200) {
                throw new IOException("web seed answered " + code + " for " + url);
            }
            long skip = code == 200 ? first : 0;
            long remaining = last - first + 1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                while (remaining > 0) {
                    if (paused || !valid) {
                        return false;
                    }
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, skip > 0 ? skip : remaining));
                    if (n < 0) {
                        throw new IOException("web seed closed early: " + url);
                    }
                    if (skip > 0) {
                        skip -= n;
                        continue;
                    }
                    session.acquireBandwidth(n);
                    out.write(buffer, 0, n);
                    remaining -= n;
                    countBytes(n);
                }
            }
            return true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            session.releaseConnection();
        }
    }

    private synchronized void countBytes(int n) {
        received.addLast(new long[]{System.currentTimeMillis(), n});
        lastSecondBytes();
    }

    /** The download speed: bytes received in the last second. */
    private int lastSecondBytes() {
        long since = System.currentTimeMillis() - 1000;
        while (!received.isEmpty() && received.peekFirst()[0] < since) {
            received.removeFirst();
        }
        long sum = 0;
        for (long[] sample : received) sum += sample[1];
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }
}
