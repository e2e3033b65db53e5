/*
 * Runs the engine session, started on a two-thread executor, and answers every other call by
 * looking the torrent up again from the string the caller holds. Streaming runs from
 * configureTorrentFile to prepareWatch on the executor, then to reportWatch every 500 ms, and from
 * there through post to the main thread. The volatile watch field is the one state these steps
 * share. Each step rechecks that its Watch is still the current one and drops its work otherwise.
 * Calls that need the session return null, -1, 0 or false until isReady is true.
 */
package se.ixdelio.base.torrent;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.SessionManager;
import com.frostwire.jlibtorrent.Sha1Hash;
import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.TorrentInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dp.ws.popcorntime.R;
import se.ixdelio.AppComponent;
import se.ixdelio.base.torrent.file.TorrentFile;
import se.ixdelio.base.torrent.progress.TorrentProgress;
import se.ixdelio.base.torrent.progress.TorrentStatus;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.settings.ConnectionsLimitHolder;
import se.ixdelio.settings.IntValueState;
import se.ixdelio.settings.MaxDownloadSpeedHolder;
import se.ixdelio.util.Logger;
import se.ixdelio.util.StorageUtils;

/**
 * The in-process torrent service: runs the engine's session, adds, pauses, resumes and removes
 * torrents for the downloads, and keeps one watch, the torrent being streamed to the player, whose
 * listener hears the buffering and then the in-order download of the watched file. A torrent is
 * named by the source it was added from (magnet, .torrent url or path) or by its info-hash.
 * The speed and connections settings reach the session through the alert handlers; speeds are
 * in KiB/s, 0 for no limit.
 */
public class TorrentService extends Service {

    private static final String ACTION_STOP_WATCH = "action-stop-watch";
    /**
     * Only a btih written as 40 hex digits is read. A magnet whose btih is written another way
     * gives no hash, and addTorrent then returns null.
     */
    private static final Pattern BTIH = Pattern.compile("xt=urn:btih:([0-9a-fA-F]{40})");

    private final IBinder binder = new LocalBinder();
    private final SessionManager session = new SessionManager();
    /**
     * Maps each source string added here to its hex info-hash, so the same magnet, url or path
     * finds its torrent later. removeTorrent drops the entries.
     */
    private final Map<String, String> sources = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService executor;
    private AddedAlertHandler downloadSpeedHandler;
    private ErrorAlertHandler connectionsHandler;
    private StatusAlertHandler uploadSpeedHandler;
    /**
     * Holds at most one watch. It is written from callers and the executor and read on the main
     * thread, hence volatile.
     */
    private volatile Watch watch;

    public class LocalBinder extends Binder {
        public TorrentService getService() {
            return TorrentService.this;
        }
    }

    /**
     * The torrent being streamed: which file of it, how much must be there before playback, and
     * who listens. ownTorrent is false when the watch uses a torrent that was already downloading.
     */
    private static final class Watch {
        final PlaybackEvent event;
        volatile TorrentFile listener;
        volatile String hash;
        /**
         * Stays -1 until prepareWatch has chosen the file. It is written after file, fileSize,
         * needed and hash, so a reader that sees it set, as reportWatch does, also sees those.
         */
        volatile int fileIndex = -1;
        long fileSize;
        /**
         * Bytes of the watched file that must be downloaded before onPrepared is sent.
         */
        long needed;
        File file;
        boolean ownTorrent;
        volatile boolean prepared;

        Watch(PlaybackEvent event, TorrentFile listener) {
            this.event = event;
            this.listener = listener;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TorrentService.class);
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    public static void stop(Context context) {
        context.stopService(createIntent(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses two daemon threads, so the half-second report can still run while another task
        // sleeps in a wait loop.
        executor = Executors.newScheduledThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "torrent-service");
            thread.setDaemon(true);
            return thread;
        });
        AppComponent app = (AppComponent) getApplication();
        downloadSpeedHandler = new AddedAlertHandler(this);
        connectionsHandler = new ErrorAlertHandler(this);
        uploadSpeedHandler = new StatusAlertHandler(this);
        // The handlers observe the app's settings bindings and are removed again in onDestroy, so
        // the bindings no longer reach a destroyed service.
        app.getMaxDownloadSpeedBinding().addObserver(downloadSpeedHandler);
        app.getConnectionsLimitBinding().addObserver(connectionsHandler);
        app.getMaxUploadSpeedBinding().addObserver(uploadSpeedHandler);
        // Starts the session off the calling thread, which is why everything that needs the
        // session polls isReady first.
        executor.execute(new SessionStartTask(this));
        // The first report comes after 500 ms, then 500 ms after each run ends. reportWatch
        // returns at once while nothing is watched.
        executor.scheduleWithFixedDelay(this::reportWatch, 500, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP_WATCH.equals(intent.getAction())) {
            // Started through startForegroundService, which asks for a notification first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel("torrent", getString(R.string.torrent_channel), NotificationManager.IMPORTANCE_LOW));
                startForeground(1, new NotificationCompat.Builder(this, "torrent")
                        .setSmallIcon(R.drawable.ic_stat_torrent)
                        .setContentTitle(getString(R.string.stopping_watch))
                        .build());
            }
            stopWatch();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Passing true also removes the notification posted above, once the watch is
                // stopped.
                stopForeground(true);
            }
        }
        // The system does not recreate the service after killing it and does not redeliver the
        // stop intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AppComponent app = (AppComponent) getApplication();
        app.getMaxDownloadSpeedBinding().removeObserver(downloadSpeedHandler);
        app.getConnectionsLimitBinding().removeObserver(connectionsHandler);
        app.getMaxUploadSpeedBinding().removeObserver(uploadSpeedHandler);
        // Cleared first, so listener calls already posted to the main thread find no watch and do
        // nothing.
        watch = null;
        session.stop();
        // shutdownNow interrupts the executor's threads, which ends their wait loops through
        // InterruptedException.
        executor.shutdownNow();
        super.onDestroy();
    }

    public void startSession() {
        session.start();
    }

    public boolean isReady() {
        return session.isRunning();
    }

    public void onMaxDownloadSpeedChanged(MaxDownloadSpeedHolder state) {
        // Converts the setting from KiB/s to the bytes per second the session takes: 500 becomes
        // 512000, and 0 stays 0, meaning no limit.
        session.downloadRateLimit(state.value * 1024);
    }

    public void onConnectionsLimitChanged(ConnectionsLimitHolder state) {
        session.maxConnections(state.connectionsLimit);
    }

    /**
     * The upload speed limit.
     */
    public void onMaxUploadSpeedChanged(IntValueState state) {
        // Uses the same KiB/s to bytes per second conversion as the download limit.
        session.uploadRateLimit(state.value * 1024);
    }

    /**
     * Adds a torrent from a magnet, a .torrent url or path, or an info-hash with the .torrent's
     * bytes in data, saving into saveDir; returns its info-hash, or null when it cannot be added.
     * May block on the network.
     */
    public String addTorrent(String source, String saveDir, byte[] data) {
        // Nothing can be added before the session runs. Callers such as TorrentDownloadTask wait
        // for isReady first.
        if (!session.isRunning() || TextUtils.isEmpty(source) || TextUtils.isEmpty(saveDir)) {
            return null;
        }
        try {
            String hash;
            if (source.startsWith("magnet:")) {
                // The hash comes from the magnet text itself, so it is known before any metadata
                // arrives.
                hash = magnetHash(source);
                if (hash == null) {
                    return null;
                }
                session.download(source, new File(saveDir));
            } else {
                // An IOException or RuntimeException from the network, the file or the decoding is
                // caught below and turns into null.
                byte[] torrent = readTorrent(source, data);
                if (torrent == null) {
                    return null;
                }
                TorrentInfo info = TorrentInfo.bdecode(torrent);
                session.download(info, new File(saveDir));
                hash = info.infoHash().toHex();
            }
            // Confirms the session really holds the torrent before its source is recorded.
            if (session.find(new Sha1Hash(hash)) == null) {
                return null;
            }
            sources.put(source, hash);
            return hash;
        } catch (IOException | RuntimeException e) {
            Logger.error("addTorrent: " + source, e);
            return null;
        }
    }

    /**
     * Lower-cases the hash, so the same magnet always gives the same key.
     */
    private static String magnetHash(String magnet) {
        Matcher matcher = BTIH.matcher(magnet);
        return matcher.find() ? matcher.group(1).toLowerCase() : null;
    }

    /**
     * Reads the whole .torrent from an http(s) url or a local file. A bare 40-hex source falls
     * back to data, which may itself be null, and anything else gives null.
     */
    private static byte[] readTorrent(String source, byte[] data) throws IOException {
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            in = new URL(source).openStream();
        } else if (new File(source).isFile()) {
            in = new FileInputStream(source);
        } else {
            // an info-hash alone: only the bytes given with it can describe the torrent
            return source.matches("[0-9a-fA-F]{40}") ? data : null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Closes the stream even when reading throws.
            in.close();
        }
    }

    /**
     * Resolves the caller's string in this order: a recorded source, a bare 40-hex hash, then a
     * magnet's btih. A url or path that never went through addTorrent is not found. A handle that
     * is no longer valid counts as not found.
     */
    private TorrentHandle find(String uri) {
        if (TextUtils.isEmpty(uri) || !session.isRunning()) {
            return null;
        }
        String hash = sources.get(uri);
        if (hash == null && uri.matches("[0-9a-fA-F]{40}")) {
            hash = uri;
        }
        if (hash == null && uri.startsWith("magnet:")) {
            hash = magnetHash(uri);
        }
        if (hash == null) {
            return null;
        }
        TorrentHandle handle = session.find(new Sha1Hash(hash));
        return handle != null && handle.isValid() ? handle : null;
    }

    public boolean hasTorrent(String uri) {
        return find(uri) != null;
    }

    /**
     * Removes the torrent from the session; its files stay on disk. Returns the path of the
     * watched file when the torrent was being watched, whose files the player still reads, else
     * null.
     */
    public String removeTorrent(String uri, String name) {
        TorrentHandle handle = find(uri);
        if (handle == null) {
            return null;
        }
        String hash = handle.infoHash().toHex();
        String kept = null;
        Watch current = watch;
        // When the removed torrent is the watched one, the watch is dropped without endWatch,
        // since there is nothing left to pause.
        if (current != null && hash.equals(current.hash)) {
            watch = null;
            // Falls back to the torrent's save path when no file had been chosen yet.
            kept = current.file != null ? current.file.getAbsolutePath() : handle.savePath();
        }
        session.remove(handle);
        // Drops every source that pointed at this hash, so those strings no longer resolve.
        sources.values().removeIf(hash::equals);
        return kept;
    }

    /**
     * The files of the torrent, or null while its metadata is unknown.
     */
    public List<TorrentFileEntry> getFiles(String hash) {
        TorrentHandle handle = find(hash);
        TorrentInfo info = handle != null ? handle.torrentFile() : null;
        if (info == null) {
            return null;
        }
        List<TorrentFileEntry> files = new ArrayList<>();
        // The list keeps the torrent's file order, so a list index is the file index used by
        // fileProgress and by the priority arrays.
        for (int i = 0; i < info.files().numFiles(); i++) {
            files.add(new TorrentFileEntry(info.files().filePath(i), info.files().fileSize(i)));
        }
        return files;
    }

    public int[] getFilePriorities(String hash) {
        TorrentHandle handle = find(hash);
        if (handle == null) {
            return null;
        }
        Priority[] priorities = handle.filePriorities();
        int[] values = new int[priorities.length];
        for (int i = 0; i < priorities.length; i++) {
            // Stores the engine's own priority numbers, the same form setFilePriorities takes
            // back.
            values[i] = priorities[i].swig();
        }
        return values;
    }

    public void setFilePriorities(String hash, int[] values) {
        TorrentHandle handle = find(hash);
        if (handle == null) {
            return;
        }
        Priority[] priorities = new Priority[values.length];
        for (int i = 0; i < values.length; i++) {
            priorities[i] = Priority.fromSwig(values[i]);
        }
        handle.prioritizeFiles(priorities);
    }

    public String getTorrentName(String hash) {
        TorrentHandle handle = find(hash);
        return handle != null ? handle.name() : null;
    }

    /**
     * Writes the torrent's .torrent file; false when its metadata has no .torrent form (a magnet's)
     * or the file cannot be written.
     */
    public boolean saveTorrentFile(String hash, File file) {
        TorrentHandle handle = find(hash);
        TorrentInfo info = handle != null ? handle.torrentFile() : null;
        byte[] bytes = info != null ? info.bencode() : null;
        if (bytes == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Creates missing parent directories first. If they cannot be created, the result is
        // false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            Logger.error("saveTorrentFile: " + file, e);
            return false;
        }
    }

    /**
     * Downloaded bytes of the torrent's wanted files. The name is the caller's label of the
     * torrent; the uri finds it.
     */
    public long getDownloadedSize(String uri, String name) {
        TorrentHandle handle = find(uri);
        return handle != null ? handle.status().totalDone() : 0L;
    }

    public String getDownloadSpeed(String uri, String name) {
        TorrentHandle handle = find(uri);
        // The engine's rate is in bytes per second, taken as 0 when the torrent is not found.
        return StorageUtils.formatSize(handle != null ? handle.status().downloadRate() : 0, true) + "/s";
    }

    /**
     * The engine's state (TorrentStates), or -1 when the torrent is not in the session.
     */
    public int getState(String uri, String name) {
        TorrentHandle handle = find(uri);
        return handle != null ? handle.status().state().swig() : -1;
    }

    public void pause(String uri, String name) {
        TorrentHandle handle = find(uri);
        if (handle != null) {
            handle.pause();
        }
    }

    public void resume(String uri, String name) {
        TorrentHandle handle = find(uri);
        if (handle != null) {
            handle.resume();
        }
    }

    /**
     * Starts watching: adds the event's torrent (magnet, else .torrent url) into event.directory,
     * puts the chosen file (event.streamUrl names it) first and, once its metadata is known, sets
     * event.streamUrl to that file's path in the torrent and calls onStarted. The listener then
     * hears BUFFERING progress in KiB until the buffer is there, onPrepared, and
     * SEQUENTIAL_DOWNLOAD progress of the file. A torrent added for watching is remembered as
     * "last-torrent".
     */
    public void configureTorrentFile(PlaybackEvent event, TorrentFile torrentFile) {
        // The new watch is installed before the old one is ended, so endWatch compares against it.
        // Because next.hash is still null, the old watch's own torrent is paused even when the new
        // watch reuses it. prepareWatch then resumes it.
        Watch previous = watch;
        Watch next = new Watch(event, torrentFile);
        watch = next;
        if (previous != null) {
            endWatch(previous);
        }
        // Adding the torrent and waiting for metadata both block, so they run on the executor and
        // this method returns at once.
        executor.execute(() -> prepareWatch(next));
    }

    private void prepareWatch(Watch w) {
        PlaybackEvent event = w.event;
        // When the event has both, the magnet wins over the .torrent url.
        String source = !TextUtils.isEmpty(event.magnet) ? event.magnet : event.torrentUrl;
        try {
            for (int i = 0; i < 100 && !isReady(); i++) {
                TimeUnit.MILLISECONDS.sleep(100);
            }
            String last = PreferencesHolder.getStore().getString("last-torrent", "");
            // The torrent is the watch's own when it was not in the session yet, or when it is the
            // source the last watch added. Only an own torrent gets its file priority changed and
            // is paused when the watch ends.
            w.ownTorrent = !hasTorrent(source) || source.equals(last);
            // Exactly one of the url and magnet arguments is filled, matching the source chosen
            // above.
            String added = TextUtils.isEmpty(event.magnet)
                    ? TorrentUtils.addOrFetchTorrent(this, event.directory, event.name, event.torrentUrl, null, null, null)
                    : TorrentUtils.addOrFetchTorrent(this, event.directory, event.name, null, null, event.magnet, null);
            TorrentHandle handle = find(added);
            // Here the watch was replaced or stopped while adding. The hash is set so endWatch can
            // pause an own torrent, and nothing is reported.
            if (handle == null || watch != w) {
                if (handle != null) {
                    w.hash = handle.infoHash().toHex();
                    endWatch(w);
                }
                return;
            }
            String hash = handle.infoHash().toHex();
            if (w.ownTorrent) {
                // Recorded so that a later watch of the same source treats this torrent as its
                // own.
                PreferencesHolder.getStore().putString("last-torrent", source);
            }
            // Resumed because the torrent may have been left paused, for instance by endWatch of
            // an earlier watch.
            handle.resume();
            List<TorrentFileEntry> files;
            // Polls every 200 ms with no time limit. The loop ends only when the files are known,
            // the watch is replaced, the torrent leaves the session, or the thread is interrupted.
            while ((files = getFiles(hash)) == null) {
                if (watch != w || !hasTorrent(hash)) {
                    w.hash = hash;
                    endWatch(w);
                    return;
                }
                TimeUnit.MILLISECONDS.sleep(200);
            }
            // With no files, fileIndex stays -1, so neither onStarted nor any progress is ever
            // sent for this watch.
            if (files.isEmpty()) {
                return;
            }
            TorrentFileEntry entry = w.ownTorrent
                    ? TorrentUtils.setFilePriority(this, hash, event.streamUrl, Priority.TOP_PRIORITY.swig())
                    : null;
            if (entry == null) {
                // A download keeps its priorities; the file is picked as setFilePriority does:
                // the one named by the event, else the largest.
                for (TorrentFileEntry file : files) {
                    if (!TextUtils.isEmpty(event.streamUrl) && file.path.endsWith(event.streamUrl)) {
                        entry = file;
                        break;
                    }
                }
                if (entry == null) {
                    entry = files.get(0);
                    for (TorrentFileEntry file : files) {
                        if (file.size > entry.size) {
                            entry = file;
                        }
                    }
                }
            }
            event.streamUrl = entry.path;
            w.file = new File(event.directory, entry.path);
            w.fileSize = entry.size;
            // Needs 5 % of the file, at least 1 MiB, but never more than the file. A 700 MiB file
            // needs 35 MiB, a 10 MiB file needs 1 MiB, and a 500 KiB file needs all of it.
            w.needed = Math.min(entry.size, Math.max(1 << 20, entry.size / 20));
            w.hash = hash;
            int index = 0;
            // Finds the file's index by path. If no path matches, the loop stops at the last
            // index.
            while (index < files.size() - 1 && !files.get(index).path.equals(entry.path)) {
                index++;
            }
            // Set after the other fields, so this volatile write makes them visible to
            // reportWatch.
            w.fileIndex = index;
            post(w, TorrentFile::onStarted);
        } catch (InterruptedException e) {
            // the service is going away
        }
    }

    /**
     * Every half second: the watched file's progress to the listener, on the main thread.
     */
    private void reportWatch() {
        Watch w = watch;
        if (w == null || w.fileIndex < 0) {
            return;
        }
        TorrentHandle handle = find(w.hash);
        if (handle == null) {
            return;
        }
        long[] progress = handle.fileProgress();
        // An index past the progress array counts as nothing downloaded.
        long done = w.fileIndex < progress.length ? progress[w.fileIndex] : 0;
        if (!w.prepared) {
            // While buffering, the count is capped at needed and both numbers are in KiB. The
            // total is kept at least 1, even for an empty file.
            TorrentProgress buffering = new TorrentProgress(TorrentStatus.BUFFERING, kib(Math.min(done, w.needed)), Math.max(1, kib(w.needed)));
            post(w, listener -> listener.onProgress(buffering));
            // prepared flips only once, so onPrepared is sent once, and after that only sequential
            // progress follows.
            if (done >= w.needed) {
                w.prepared = true;
                post(w, TorrentFile::onPrepared);
            }
        } else {
            // Progress now counts against the whole file. A 700 MiB file with 350 KiB done reports
            // 350 of 716800.
            TorrentProgress sequential = new TorrentProgress(TorrentStatus.SEQUENTIAL_DOWNLOAD, kib(done), Math.max(1, kib(w.fileSize)));
            post(w, listener -> listener.onProgress(sequential));
        }
    }

    private static int kib(long bytes) {
        // Rounds up: 1 byte gives 1, 1024 bytes give 1, and 1025 bytes give 2. The int result
        // covers sizes below about 2 TiB.
        return (int) ((bytes + 1023) / 1024);
    }

    private interface ListenerCall {
        void call(TorrentFile listener);
    }

    /**
     * Calls the watch's listener on the main thread, unless the watch has ended by then.
     */
    private void post(Watch w, ListenerCall call) {
        // The check runs on the main thread at delivery time, so calls queued for a watch that has
        // since ended or been replaced are dropped.
        mainHandler.post(() -> {
            TorrentFile listener = w.listener;
            if (watch == w && listener != null) {
                call.call(listener);
            }
        });
    }

    /**
     * Hands the current watch to another listener (the player); false when nothing is watched.
     */
    public boolean startTorrentFile(TorrentFile torrentFile) {
        Watch w = watch;
        if (w == null) {
            return false;
        }
        // Replays onStarted and onPrepared, so a listener that joins late catches up with what
        // already happened.
        w.listener = torrentFile;
        if (w.fileIndex >= 0) {
            post(w, TorrentFile::onStarted);
        }
        if (w.prepared) {
            post(w, TorrentFile::onPrepared);
        }
        return true;
    }

    /**
     * Ends the watch of this listener; false when it is not the one listening.
     */
    public boolean stopTorrentFile(TorrentFile torrentFile) {
        Watch w = watch;
        // Compared by identity, so only the listener currently attached can end the watch.
        if (w == null || w.listener != torrentFile) {
            return false;
        }
        watch = null;
        endWatch(w);
        return true;
    }

    private void stopWatch() {
        Watch w = watch;
        watch = null;
        if (w != null) {
            endWatch(w);
        }
    }

    /**
     * A torrent added for watching is paused, and stays until it is downloaded, removed or
     * replaced by the next watch; a download goes on.
     */
    private void endWatch(Watch w) {
        Watch current = watch;
        // Pauses only the watch's own torrent, and not when the current watch uses the same hash.
        // A torrent that was already downloading keeps going.
        if (w.ownTorrent && w.hash != null && (current == null || !w.hash.equals(current.hash))) {
            pause(w.hash, null);
        }
    }
}
