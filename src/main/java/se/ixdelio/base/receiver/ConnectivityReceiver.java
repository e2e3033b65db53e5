/*
 * Pauses and resumes downloads so that the only-Wi-Fi setting holds. register creates the single
 * instance, binds its TorrentManager, and listens both to connectivity broadcasts and to the
 * setting. Each of those, and the service connecting, runs apply, which flips rows between
 * downloading and 1002 both in the engine and in the downloads table.
 */
package se.ixdelio.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import se.ixdelio.AppComponent;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.torrent.TorrentStates;
import se.ixdelio.base.torrent.client.ServiceCallback;
import se.ixdelio.base.torrent.client.TorrentManager;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.settings.OnlyWifiHolder;

/**
 * Keeps downloads to Wi-Fi while the only-Wi-Fi setting is on: on any other network running
 * downloads are paused and marked 1002, and on Wi-Fi (or with the setting off) those are
 * resumed. It re-checks on every connectivity change and setting change, once registered.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Set once by register and never cleared, so later register calls do nothing.
     */
    private static ConnectivityReceiver instance;

    private final TorrentManager client;

    private ConnectivityReceiver(Context context) {
        client = new TorrentManager(context);
    }

    /**
     * Registers once per process, on the application context.
     */
    public static void register(Context context) {
        if (instance != null) {
            return;
        }
        final Context app = context.getApplicationContext();
        instance = new ConnectivityReceiver(app);
        // The listener is set before bind so that a connection after bind already finds it and
        // runs apply.
        instance.client.setListener(new ServiceCallback() {
            @Override
            public void onConnected() {
                instance.apply(app);
            }

            @Override
            public void onDisconnected() {
            }
        });
        instance.client.bind();
        app.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ((AppComponent) app).getOnlyWifiBinding().addObserver(holder -> instance.apply(app), false);
    }

    /**
     * False while only Wi-Fi is allowed and the active network is not Wi-Fi (or Ethernet).
     */
    public static boolean isDownloadAllowed(Context context) {
        OnlyWifiHolder onlyWifi = ((AppComponent) context.getApplicationContext()).getOnlyWifiBinding().get();
        if (!onlyWifi.value) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // For example, with the setting on and mobile data active this gives false; no active
        // network or no ConnectivityManager also gives false.
        return network != null && network.isConnected()
                && (network.getType() == ConnectivityManager.TYPE_WIFI || network.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // apply always gets the application context, whichever context the broadcast came with.
        apply(context.getApplicationContext());
    }

    private void apply(Context context) {
        boolean allowed = isDownloadAllowed(context);
        // When allowed, rows paused for Wi-Fi (1002) are resumed; when not, rows that are
        // downloading are paused. Rows in any other state, such as 1001, are never selected.
        int from = allowed ? 1002 : TorrentStates.stateDownloading;
        // A null projection is used because fillFromCursor needs every column.
        Cursor cursor = FavoritesDb.TorrentDatabase.query(context, null, "_state=?", new String[]{String.valueOf(from)}, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            TorrentItem item = new TorrentItem();
            FavoritesDb.TorrentDatabase.fillFromCursor(item, cursor);
            String torrent = client.locateTorrent(item);
            // If the engine has no such torrent, only the stored state changes.
            if (!TextUtils.isEmpty(torrent)) {
                if (allowed) {
                    client.resumeTorrent(torrent, item.name);
                } else {
                    client.pauseTorrent(torrent, item.name);
                }
            }
            item.state = allowed ? TorrentStates.stateDownloading : 1002;
            // Only _state is written, so the rest of the row, such as resume data, keeps what is
            // stored rather than this copy's values.
            FavoritesDb.TorrentDatabase.update(context, item, "_state");
        }
        cursor.close();
    }
}
