/*
 * Checks how the torrent client treats rows of the torrent table. Each test writes rows directly,
 * starts the client or a download task against the bound torrent service, then reads the table
 * back in insertion order.
 */
package se.ixdelio.base.torrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import se.ixdelio.AppTestBase;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.torrent.client.StartupTorrentManager;
import se.ixdelio.base.torrent.client.TorrentManager;
import se.ixdelio.model.TorrentItem;

/** What the torrent client does with the saved downloads: restore at start, adding, and removal. */
@RunWith(RobolectricTestRunner.class)
public class TorrentClientRulesTest extends AppTestBase {

    /**
     * Info hashes of two films in the StandInServer catalogue; index i of HASHES and FILES
     * describes the same download.
     */
    private static final String[] HASHES = {"2f63c5f3c51cbf2ef30a8464741677f3bac5363f", "68fcd03cc3c038ab842560a78334ddccb6d9f715"};
    private static final String[] FILES = {"The Silent Harbour 720p.wav", "Night Train to Verona 720p.wav"};

    /** Two saved downloads of the stand-in server's films, in the given states. */
    private static void saveDownloads(int... states) {
        // At most two states can be given, one per entry of HASHES.
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < states.length; i++) {
            TorrentItem item = new TorrentItem();
            item.name = HASHES[i];
            item.hash = HASHES[i];
            item.torrentUrl = server.getBaseUrl() + "/torrent/" + HASHES[i] + ".torrent";
            // URLEncoder writes spaces as +, so each + becomes %20 for the file name in the magnet
            // link and the web-seed path.
            String file = URLEncoder.encode(FILES[i], StandardCharsets.UTF_8).replace("+", "%20");
            // The ws parameter names a web seed at the server's file url, so the data can come
            // from the local server.
            item.magnet = "magnet:?xt=urn:btih:" + HASHES[i] + "&dn=" + file + "&ws="
                    + URLEncoder.encode(server.getBaseUrl() + "/file/" + HASHES[i] + "/" + file, StandardCharsets.UTF_8);
            item.streamUrl = FILES[i];
            // Each download gets its own folder in the app cache, download0 or download1.
            item.saveDir = new File(app.getCacheDir(), "download" + i);
            item.state = states[i];
            item.title = "tt000010" + (i + 1);
            FavoritesDb.TorrentDatabase.insert(app, item);
        }
    }

    private static List<TorrentItem> savedDownloads() {
        List<TorrentItem> items = new ArrayList<>();
        // Ordered by _id, so index 0 is always the first row saved.
        try (Cursor cursor = FavoritesDb.TorrentDatabase.query(RuntimeEnvironment.getApplication(), null, null, null, "_id ASC")) {
            while (cursor.moveToNext()) {
                TorrentItem item = new TorrentItem();
                FavoritesDb.TorrentDatabase.fillFromCursor(item, cursor);
                items.add(item);
            }
        }
        return items;
    }

    /** Starts the client that restores the saved downloads, and lets it add both. */
    private static void restore() {
        new StartupTorrentManager(RuntimeEnvironment.getApplication()).bind();
        // Stops once both torrents are in the service and the second row's state is no longer
        // 1002, or after 600 steps of 100 ms; it asserts nothing itself.
        for (int i = 0; i < 600 && !(torrentService.hasTorrent(HASHES[0]) && torrentService.hasTorrent(HASHES[1])
                && savedDownloads().get(1).state != 1002); i++) {
            passTime(Duration.ofMillis(100));
            sleep();
        }
    }

    @Test
    public void atStartPausedDownloadsStayPausedAndThoseWaitingForWifiGoOn() {
        saveDownloads(1001, 1002);
        restore();
        assertTrue(torrentService.hasTorrent(HASHES[0]));
        assertTrue(torrentService.hasTorrent(HASHES[1]));
        // The row saved with 1001 keeps it, while the row saved with 1002 ends as
        // stateDownloading.
        assertEquals(1001, savedDownloads().get(0).state);
        assertEquals(TorrentStates.stateDownloading, savedDownloads().get(1).state);
    }

    @Test
    public void aDownloadPausedWhileItIsAddedStaysPausedAndGetsWhatTheAddLearned() {
        saveDownloads(TorrentStates.stateDownloading);
        TorrentItem added = savedDownloads().get(0);
        // Two separate reads: added keeps the old state while paused is changed and written back,
        // so the task runs with an out-of-date copy.
        TorrentItem paused = savedDownloads().get(0);
        paused.state = 1001;
        FavoritesDb.TorrentDatabase.update(RuntimeEnvironment.getApplication(), paused);
        // run is called directly, so the task finishes on this thread before the asserts.
        new TorrentDownloadTask(RuntimeEnvironment.getApplication(), torrentService, added).run();
        assertEquals(1001, savedDownloads().get(0).state);
        // The row still gains the .torrent file path learned during the add.
        assertTrue(savedDownloads().get(0).filePath.endsWith(".torrent"));
    }

    @Test
    public void removingADownloadDeletesItsRowAndItsFiles() {
        saveDownloads(TorrentStates.stateDownloading, TorrentStates.stateDownloading);
        restore();
        TorrentManager manager = new TorrentManager(RuntimeEnvironment.getApplication());
        manager.bind();
        // A short step of looper time lets the manager's binding be processed before the removal.
        passTime(Duration.ofMillis(100));
        TorrentItem first = savedDownloads().get(0);
        manager.removeTorrent(first);
        assertFalse(first.saveDir.exists());
        assertEquals(1, savedDownloads().size());
    }
}
