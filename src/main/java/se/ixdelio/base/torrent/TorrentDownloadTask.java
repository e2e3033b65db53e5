/*
 * Settles one download row with the running service, blocking while it waits: up to about 10 s for
 * the session and up to 60 s for a magnet's file list. It therefore belongs off the main thread.
 * The key returned by TorrentUtils.addTorrentItem names the torrent in every later service call.
 * The row is written at most twice: once for the state, once for the hash and .torrent file.
 */
package se.ixdelio.base.torrent;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.receiver.ConnectivityReceiver;
import se.ixdelio.model.TorrentItem;
import se.ixdelio.util.Logger;

/**
 * Puts one stored download into the service: adds its torrent, wants the file it names, saves
 * the .torrent next to the data when there is one, and stores the info-hash and the .torrent's
 * path in its row. A download paused by the user (1001) is added paused; one that the only-Wi-Fi
 * setting forbids now is paused and marked 1002.
 */
public final class TorrentDownloadTask implements Runnable {

    private final Context context;
    private final TorrentService service;
    private final TorrentItem item;

    public TorrentDownloadTask(Context context, TorrentService service, TorrentItem item) {
        this.context = context;
        this.service = service;
        this.item = item;
    }

    @Override
    public void run() {
        try {
            // The session starts on the service's own thread; give it up to 10 s.
            for (int i = 0; i < 100 && !service.isReady(); i++) {
                TimeUnit.MILLISECONDS.sleep(100);
            }
            // Null means the torrent could not be added, and nothing is written to the row.
            String torrent = TorrentUtils.addTorrentItem(service, item);
            if (torrent == null) {
                Logger.error("Download could not be added: " + item.name);
                return;
            }
            if (1001 == item.state) {
                service.pause(torrent, item.name);
            } else if (TorrentStates.stateDownloading == item.state && !ConnectivityReceiver.isDownloadAllowed(context)) {
                service.pause(torrent, item.name);
                item.state = 1002;
                // Only the state column is written, so the new state is stored even if the task is
                // interrupted before the end.
                FavoritesDb.TorrentDatabase.update(context, item, "_state");
            }
            // A magnet's files are known once its metadata is there.
            for (int i = 0; i < 600 && service.getFiles(torrent) == null && service.hasTorrent(torrent); i++) {
                TimeUnit.MILLISECONDS.sleep(100);
            }
            TorrentUtils.setFilePriority(service, torrent, item.streamUrl, 4);
            TorrentUtils.ensureTorrentFile(service, item, torrent);
            // Only a 40-hex-digit key is an info-hash. Any other key leaves item.hash as it was.
            if (torrent.matches("[0-9a-fA-F]{40}")) {
                item.hash = torrent;
            }
            // Only what the task learned: the user may have paused or resumed the row meanwhile.
            FavoritesDb.TorrentDatabase.update(context, item, "_torrent_hash", "_torrent_file");
        } catch (InterruptedException e) {
            // An interrupt during either wait ends the task, and the row keeps whatever was
            // written before it.
            Logger.debug("Download task stopped: " + item.name);
        }
    }
}
