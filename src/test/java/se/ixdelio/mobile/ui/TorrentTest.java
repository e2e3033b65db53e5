/*
 * Exercises the torrent side of the app end to end. It covers watching a film until the player
 * gets a file with data, the downloads list with pause, resume and remove, and the two-press back
 * exit that clears the cache and stops the service. It also covers speed and connection limits
 * reaching the jlibtorrent session, and the only-Wi-Fi rule holding a download on a mobile
 * network. Settings are changed through the application's bindings, and the limits are read back
 * from the session field inside TorrentService by reflection. The downloads list is laid out again
 * inside each wait, because its rows exist only after a layout pass.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.frostwire.jlibtorrent.SessionManager;

import java.io.File;
import java.lang.reflect.Field;

import dp.ws.popcorntime.R;
import se.ixdelio.AppComponent;
import se.ixdelio.AppTestBase;
import se.ixdelio.base.torrent.TorrentService;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;

@RunWith(RobolectricTestRunner.class)
public class TorrentTest extends AppTestBase {

    /**
     * Shortcut to the application's primary component, which supplies the cache folder and the
     * clear-on-exit setting used below.
     */
    private static AppComponents components() {
        return ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent();
    }

    @Test
    public void watchingBuffersAndOpensThePlayerOnTheFile() {
        Intent player = watchTheFirstFilm();
        // The player intent's data path must name a file that already holds bytes when the player
        // is opened.
        assertTrue(new File(player.getData().getPath()).length() > 0);
    }

    @Test
    public void aDownloadIsListedAndCanBePausedResumedAndRemoved() {
        pressOnTheFirstFilm(R.id.download);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recycler);
        waitWhileDownloading(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layout(list);
        // The pause button is looked up once; the wait below lays out the list again on each check
        // until that button is enabled.
        Button pauseResume = list.getChildAt(0).findViewById(R.id.download_pause_resume);
        waitWhileDownloading(() -> {
            layout(list);
            return pauseResume.isEnabled();
        });
        pauseResume.performClick();
        // The label turning into the resume string is how the test sees the pause take effect; the
        // button is looked up again from the first child because rows can be rebound during
        // layout.
        waitWhileDownloading(() -> {
            layout(list);
            return downloads.getString(R.string.download_resume).contentEquals(((Button) list.getChildAt(0)
                    .findViewById(R.id.download_pause_resume)).getText());
        });
        ((Button) list.getChildAt(0).findViewById(R.id.download_pause_resume)).performClick();
        waitWhileDownloading(() -> {
            layout(list);
            return ((TextView) list.getChildAt(0).findViewById(R.id.download_status)).getText().toString()
                    .contains(downloads.getString(R.string.download_done));
        });
        list.getChildAt(0).findViewById(R.id.download_remove).performClick();
        // Removing the only item must leave zero items and make the empty view visible.
        waitWhileDownloading(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void theFirstBackWarnsAndTheSecondClearsTheCacheAndStopsTheService() {
        File cache = components().getCacheFolder().get().getCacheDir();
        cache.mkdirs();
        // A planted file in the cache folder shows afterwards whether the exit path emptied the
        // cache.
        File leftover = new File(cache, "leftover.part");
        try {
            leftover.createNewFile();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Clear-on-exit is turned on before the activity is built, so the second back press takes
        // the path that deletes cache files.
        components().getClearOnExit().update(holder -> holder.value = true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only shows the exit toast, and the planted file must still be
        // there.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(leftover.exists());
        SecurityManager previous = System.getSecurityManager();
        // This security manager throws from checkExit, which turns the app's process exit into an
        // exception the test can catch; its empty checkPermission lets every other check pass, and
        // the previous manager is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            main.onBackPressed();
        } catch (SecurityException exit) {
            // the app ends its process here
        } finally {
            System.setSecurityManager(previous);
        }
        // After the exit path the planted file is gone, and the service's shadow reports that it
        // stopped itself.
        assertFalse(leftover.exists());
        assertTrue(shadowOf(torrentService).isStoppedBySelf());
    }

    /**
     * Reads the private session field of TorrentService by reflection from the torrentService
     * instance held by the test base, so tests can query the engine's own limits.
     */
    private static SessionManager engine() throws Exception {
        Field session = TorrentService.class.getDeclaredField("session");
        session.setAccessible(true);
        return (SessionManager) session.get(torrentService);
    }

    @Test
    public void theSpeedAndConnectionLimitsReachTheEngine() throws Exception {
        AppComponent app = (AppComponent) RuntimeEnvironment.getApplication();
        app.getMaxDownloadSpeedBinding().update(holder -> holder.value = 500);
        app.getMaxUploadSpeedBinding().update(state -> state.value = 100);
        app.getConnectionsLimitBinding().update(holder -> holder.connectionsLimit = 50);
        // Speeds are multiplied by 1024 on their way to the engine: 500 becomes 512000 and 100
        // becomes 102400, while the connection limit of 50 arrives unchanged.
        assertEquals(500 * 1024, engine().downloadRateLimit());
        assertEquals(100 * 1024, engine().uploadRateLimit());
        assertEquals(50, engine().maxConnections());
    }

    /**
     * Sets a connected network of the given type as the active one in the connectivity shadow,
     * then broadcasts CONNECTIVITY_ACTION so receivers registered for it look at the network
     * again.
     */
    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void onlyWifiHoldsADownloadWhenTheNetworkIsNoLongerWifi() {
        ((AppComponent) RuntimeEnvironment.getApplication()).getOnlyWifiBinding().update(holder -> holder.value = true);
        // Wi-Fi is active when the download starts, so with only-Wi-Fi on the download is still
        // allowed to begin.
        network(ConnectivityManager.TYPE_WIFI);
        pressOnTheFirstFilm(R.id.download);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recycler);
        waitWhileDownloading(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Switching to a mobile network while only-Wi-Fi is on must turn the status text into the
        // waiting-for-Wi-Fi string.
        network(ConnectivityManager.TYPE_MOBILE);
        waitWhileDownloading(() -> {
            layout(list);
            return ((TextView) list.getChildAt(0).findViewById(R.id.download_status)).getText().toString()
                    .startsWith(downloads.getString(R.string.download_waiting_wifi));
        });
    }
}
