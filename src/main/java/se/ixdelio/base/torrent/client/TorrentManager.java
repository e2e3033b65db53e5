/*
 * Service client that keeps the torrent table and the service in step. Adding inserts a row and
 * launches a download task, and pausing and resuming switch a row between the downloading state
 * and 1001. Removal deletes the service entry, the row and, when needed, the saved files.
 * locateTorrent finds each torrent in the service by trying the item's file path, hash and magnet
 * in turn. Each public method does nothing while unbound, and locateTorrent then gives null.
 * pauseAll, resumeAll and removeAll read the matching rows and apply the single-item method to
 * each one.
 */
package se.ixdelio.base.torrent.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.ixdelio.AppComponent;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.torrent.TorrentDownloadTask;
import se.ixdelio.base.torrent.TorrentStates;
import se.ixdelio.base.torrent.TorrentUtils;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.prefs.PreferencesHolder;
import se.ixdelio.util.Logger;
import se.ixdelio.util.StorageUtils;

/**
 * Application torrent delegate
 */
public class TorrentManager extends TorrentServiceClient {


    public TorrentManager(Context context) {
        super(context);
    }

    /**
     * Store the item in database and start its download. If it is the last torrent, its cached files are copied
     * to the save directory first.
     */
    public void addTorrent(TorrentItem item) {
        if (!bound) {
            return;
        }
        String lastTorrentItem = PreferencesHolder.getStore().getString("last-torrent", "");
        // ensureTorrentFile runs before removeTorrent because it asks the service for the name and
        // data of the handle under that identifier.
        if (!"".equals(lastTorrentItem) && (lastTorrentItem.equals(item.hash) || lastTorrentItem.equals(item.magnet))) {
            TorrentUtils.ensureTorrentFile(service, item, lastTorrentItem);
            service.removeTorrent(lastTorrentItem, item.name);
            PreferencesHolder.getStore().putString("last-torrent", "");
            File[] childs = ((AppComponent) context.getApplicationContext()).getCacheFolderBinding()
                    .get().getCacheDir().listFiles();
            if (childs != null) {
                for (File child : childs) {
                    // A failed copy is only logged and the loop moves on to the next entry; the
                    // true argument keeps the file dates.
                    try {
                        if (child.isDirectory()) {
                            // Copy directory
                            org.apache.commons.io.FileUtils.copyDirectory(child, item.saveDir, true);
                        } else {
                            org.apache.commons.io.FileUtils.copyFileToDirectory(child, item.saveDir, true);
                        }
                    } catch (IOException e) {
                        Logger.error(e.getMessage());
                    }
                }
            }
        }
        // A null URI or a non-numeric last segment makes the parse fail silently, and item.id then
        // keeps its previous value.
        Uri uri = FavoritesDb.TorrentDatabase.insert(context, item);
        try {
            item.id = Integer.parseInt(uri.getLastPathSegment());
        } catch (Exception ignored) {}
        // A one-thread executor per call runs the task off the caller's thread; shutdown lets it
        // finish and then frees the thread.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new TorrentDownloadTask(context, service, item));
        executor.shutdown();
    }

    /**
     * Pauses the service entry if one is found, and marks the row 1001 only when it was
     * downloading, so rows in other states keep theirs.
     */
    public void pauseDownloading(TorrentItem item) {
        if (!bound) return;
        String torrent = locateTorrent(item);
        if (!TextUtils.isEmpty(torrent)) {
            pauseTorrent(torrent, item.name);
        }
        if (TorrentStates.stateDownloading == item.state) {
            item.state = 1001;
            FavoritesDb.TorrentDatabase.update(context, item, "_state");
        }
    }

    /**
     * When the service removal returns null, the save directory is deleted as well. Any exception
     * is printed and swallowed, so callers get no failure signal.
     */
    public void removeTorrent(TorrentItem item) {
        try {
            if (!bound) {
                return;
            }
            String torrent = locateTorrent(item);
            if (!TextUtils.isEmpty(torrent)) {
                String filePath = removeTorrent(torrent, item.name);
                if (filePath == null) {
                    StorageUtils.deleteDirectory(item.saveDir);
                }
            }
            FavoritesDb.TorrentDatabase.delete(context, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseAll() {
        if (!bound) {
            return;
        }
        // Selects only rows in the downloading state, newest id first.
        String selection = "_state=" + TorrentStates.stateDownloading;
        Cursor query = FavoritesDb.TorrentDatabase.query(context, null, selection, null, "_id DESC");
        if (query != null) {
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    TorrentItem item = new TorrentItem();
                    FavoritesDb.TorrentDatabase.fillFromCursor(item, query);
                    pauseDownloading(item);
                } while (query.moveToNext());
            }
            query.close();
        }
    }

    /**
     * Counterpart of pauseDownloading: resumes the entry and moves a 1001 row back to downloading.
     */
    public void restoreTorrent(TorrentItem item) {
        if (!bound) {
            return;
        }
        String torrent = locateTorrent(item);
        if (!TextUtils.isEmpty(torrent)) {
            resumeTorrent(torrent, item.name);
        }
        if (1001 == item.state) {
            item.state = TorrentStates.stateDownloading;
            FavoritesDb.TorrentDatabase.update(context, item, "_state");
        }
    }

    public void removeAll() {
        try {
            if (!bound) {
                return;
            }
            Cursor query = FavoritesDb.TorrentDatabase.query(context, null, null, null, null);
            if (query != null) {
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    do {
                        TorrentItem item = new TorrentItem();
                        FavoritesDb.TorrentDatabase.fillFromCursor(item, query);
                        removeTorrent(item);
                    } while (query.moveToNext());
                    // Clearing the whole table and emptying the cache folder happen only when the
                    // table had at least one row, after each item has been removed on its own.
                    context.getContentResolver().delete(FavoritesDb.TorrentDatabase.CONTENT_URI, null, null);
                    StorageUtils.clearDirectory(((AppComponent) context.getApplicationContext()).getCacheFolderBinding().get().getCacheDir());
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String locateTorrent(TorrentItem torrentItem) {
        return findTorrentPath(torrentItem.filePath, torrentItem.hash, torrentItem.magnet);
    }

    public void resumeAll() {
        if (!bound) {
            return;
        }
        // Only rows in state 1001, the value pauseDownloading writes, are resumed.
        Cursor query = FavoritesDb.TorrentDatabase.query(context, null, "_state=1001", null, "_id DESC");
        if (query != null) {
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    TorrentItem item = new TorrentItem();
                    FavoritesDb.TorrentDatabase.fillFromCursor(item, query);
                    restoreTorrent(item);
                } while (query.moveToNext());
            }
            query.close();
        }
    }

}
