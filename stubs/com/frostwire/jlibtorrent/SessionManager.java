// Stand-in for jlibtorrent's SessionManager (the native engine needs a swarm and native code): a
// session of torrents fetched from their BEP-19 web seeds, each on its own daemon thread, with a
// session-wide download rate limit and connections limit. Nothing is uploaded, so the upload limit
// is only kept.
package com.frostwire.jlibtorrent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionManager {
    private final Map<Sha1Hash, TorrentHandle> torrents = new LinkedHashMap<>();
    private volatile boolean running;
    private int downloadRateLimit;
    private int uploadRateLimit;
    private int maxConnections;
    private int openConnections;
    private long bandwidthFreeAt;

    public synchronized void start() {
        running = true;
    }

    /** Removes every torrent and ends their workers. */
    public synchronized void stop() {
        running = false;
        for (TorrentHandle th : torrents.values()) {
            th.invalidate();
        }
        torrents.clear();
        notifyAll();
    }

    public boolean isRunning() {
        return running;
    }

    /** Adds a torrent from its metadata; a torrent already in the session stays as it is. */
    public void download(TorrentInfo ti, File saveDir) {
        add(new TorrentHandle(this, ti.infoHash(), ti, null, null, saveDir));
    }

    /** Adds a magnet ("xt=urn:btih:", "dn", "ws" web seeds); its metadata then comes from a web seed. */
    public void download(String magnetUri, File saveDir) {
        Sha1Hash hash = null;
        String name = null;
        List<String> seeds = new ArrayList<>();
        int query = magnetUri.indexOf('?');
        if (!magnetUri.startsWith("magnet:") || query < 0) {
            throw new IllegalArgumentException("not a magnet: " + magnetUri);
        }
        // Only xt, dn and ws are read; tr trackers and all other keys are dropped, where
        // libtorrent would add the trackers to the torrent.
        for (String part : magnetUri.substring(query + 1).split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) continue;
            String key = part.substring(0, eq), value = decode(part.substring(eq + 1));
            if ("xt".equals(key) && value.toLowerCase(Locale.ROOT).startsWith("urn:btih:")) {
                // A base32 btih of 32 characters, which libtorrent accepts, throws
                // IllegalArgumentException here, since Sha1Hash takes only 40 hex digits.
                hash = new Sha1Hash(value.substring("urn:btih:".length()));
            } else if ("dn".equals(key)) {
                name = value;
            } else if ("ws".equals(key)) {
                seeds.add(value);
            }
        }
        if (hash == null) {
            throw new IllegalArgumentException("magnet without a btih hash: " + magnetUri);
        }
        add(new TorrentHandle(this, hash, null, name, seeds, saveDir));
    }

    private synchronized void add(TorrentHandle th) {
        if (!running || torrents.containsKey(th.infoHash())) {
            return;
        }
        torrents.put(th.infoHash(), th);
        Thread worker = new Thread(th::work, "torrent-" + th.infoHash().toHex());
        worker.setDaemon(true);
        th.start(worker);
    }

    public synchronized TorrentHandle find(Sha1Hash hash) {
        return torrents.get(hash);
    }

    /** Removes the torrent; its files stay in the save folder. */
    public synchronized void remove(TorrentHandle th) {
        if (torrents.remove(th.infoHash()) != null) {
            th.invalidate();
        }
    }

    /** Bytes per second, 0 for no limit. */
    public synchronized void downloadRateLimit(int limit) {
        downloadRateLimit = Math.max(0, limit);
    }

    public synchronized int downloadRateLimit() {
        return downloadRateLimit;
    }

    /** Bytes per second, 0 for no limit. */
    public synchronized void uploadRateLimit(int limit) {
        uploadRateLimit = Math.max(0, limit);
    }

    public synchronized int uploadRateLimit() {
        return uploadRateLimit;
    }

    /** Open web-seed connections of the whole session, 0 for no limit. */
    public synchronized void maxConnections(int limit) {
        maxConnections = Math.max(0, limit);
        notifyAll();
    }

    public synchronized int maxConnections() {
        return maxConnections;
    }

    synchronized void acquireConnection() throws InterruptedException {
        while (maxConnections > 0 && openConnections >= maxConnections) {
            wait();
        }
        openConnections++;
    }

    synchronized void releaseConnection() {
        openConnections--;
        notifyAll();
    }

    /** Waits until n more bytes keep the session within its download rate limit. */
    void acquireBandwidth(int n) throws InterruptedException {
        long wait;
        synchronized (this) {
            if (downloadRateLimit <= 0) {
                return;
            }
            long now = System.nanoTime();
            long start = Math.max(now, bandwidthFreeAt);
            bandwidthFreeAt = start + n * 1000000000L / downloadRateLimit;
            wait = start - now;
        }
        if (wait > 0) {
            Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
