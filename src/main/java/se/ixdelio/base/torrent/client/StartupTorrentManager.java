/*
 * Service client that, on its first connection, registers the connectivity receiver and queues
 * every saved torrent row for download on a small thread pool. The constructor installs the
 * callback, and the restored flag keeps later reconnections from restoring again. restoreTorrents
 * sets rows in state 1002 back to downloading and stores that change before handing each item to a
 * TorrentDownloadTask. shutdownService stops the pool, the service and the process, and
 * releaseLastTorrent removes the torrent stored under the last-torrent preference.
 */
package se.ixdelio.base.torrent.client;

import android.content.Context;
import android.database.Cursor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.receiver.ConnectivityReceiver;
import se.ixdelio.base.torrent.TorrentDownloadTask;
import se.ixdelio.base.torrent.TorrentStates;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.prefs.PreferencesHolder;

/**
 * Restores saved torrents once the service is connected
 */
public class StartupTorrentManager extends TorrentServiceClient {

    ServiceCallback callback = new ServiceCallback() {
        @Override
        public void onConnected() {
            if (!restored) {
                ConnectivityReceiver.register(context);
                restoreTorrents();
                restored = true;
            }
        }

        @Override
        public void onDisconnected() {
        }
    };

    public StartupTorrentManager(Context context) {
        super(context);
        setListener(callback);
    }

    private boolean restored = false;

    private void restoreTorrents() {
        Cursor query = FavoritesDb.TorrentDatabase.query(context, null, null, null, "_id DESC");
        if (query != null) {
            if (query.getCount() > 0) {
                query.moveToFirst();
                // Pool size is the row count capped at three: for example, 5 rows give 3 threads
                // and 2 rows give 2. The shutdown after queuing lets the queued tasks finish but
                // accepts no new ones.
                workers = Executors.newFixedThreadPool(query.getCount() < 3 ? query.getCount() : 3);
                do {
                    TorrentItem item = new TorrentItem();
                    FavoritesDb.TorrentDatabase.fillFromCursor(item, query);
                    if (1002 == item.state) {
                        item.state = TorrentStates.stateDownloading;
                        FavoritesDb.TorrentDatabase.update(context, item, "_state");
                    }
                    workers.execute(new TorrentDownloadTask(context, service, item));
                } while (query.moveToNext());
                workers.shutdown();
            }
            query.close();
        }
    }

    private ExecutorService workers;

    public void shutdownService() {
        if (workers != null && !workers.isShutdown()) {
            workers.shutdownNow();
        }
        if (bound) service.stopSelf();
        // Terminates the whole process, so nothing after this call runs.
        System.exit(0);
    }

    public void releaseLastTorrent() {
        if (!bound) {
            return;
        }
        String last = PreferencesHolder.getStore().getString("last-torrent", "");
        if (!last.equals("")) {
            removeTorrent(last, null);
            PreferencesHolder.getStore().putString("last-torrent", "");
        }
    }

}
