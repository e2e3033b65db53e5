/*
 * Shared Robolectric harness. Each test class gets a running StandInServer whose address is
 * published in the config.urls system property, and every test starts with the torrent service
 * bound, a fresh connectivity receiver and room in the cache folder. Helpers then drive the real
 * screens step by step, from the main grid to details, the download and the player. They advance
 * the main looper's clock and sleep briefly so replies from server and service threads arrive.
 * Helpers depend on order: closeThePlayer needs the details screen that details opened last.
 */
package se.ixdelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import dp.ws.popcorntime.R;
import se.ixdelio.base.receiver.ConnectivityReceiver;
import se.ixdelio.base.torrent.TorrentService;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.DetailsActivity;
import se.ixdelio.mobile.ui.MainActivity;
import se.ixdelio.mobile.ui.player.VideoActivity;
import standin.server.Catalogue;
import standin.server.StandInServer;

/**
 * Starts the stand-in web server and points the app's config urls at it, for tests that run the
 * app as it is joined.
 */
public abstract class AppTestBase {

    /**
     * Static, so the class-level start and stop and every test see the same server; serve replaces
     * it.
     */
    protected static StandInServer server;

    /** The torrent service that the app binds to in this test. */
    protected static TorrentService torrentService;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, so its base url is read back instead of
        // fixed.
        server = StandInServer.start(0);
        System.setProperty("config.urls", server.getBaseUrl());
    }

    /** The stand-in server's data, for a test class to change before it serves it. */
    protected static JsonObject catalogue() {
        // Parses the bundled catalogue resource anew on each call, so a test class can edit its
        // copy without touching the default.
        return JsonParser.parseReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/server/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Serves the data and points the app's config urls at it. */
    protected static void serve(JsonObject catalogue) throws Exception {
        // Starts another server with the given catalogue on a free port and replaces the field, so
        // stopServer stops this one.
        server = StandInServer.start(0, Catalogue.fromJson(catalogue));
        System.setProperty("config.urls", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps this class's url from reaching the next test class.
        System.clearProperty("config.urls");
    }

    /**
     * Robolectric does not bind services by itself: the torrent service is created and handed to
     * the app's bindService calls as Android would.
     */
    @Before
    public void bindTorrentService() {
        // openDetails is static, so it is cleared here to keep a screen from the previous test
        // from being paused by details.
        openDetails = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TorrentService.class);
        // Runs the service's onCreate so it is ready before any screen binds to it.
        torrentService = Robolectric.buildService(TorrentService.class, intent).create().get();
        // Every bindService for this component now receives the binder that onBind returned.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TorrentService.class), torrentService.onBind(intent));
    }

    /**
     * The connectivity receiver registers once per process, but each test is a new app: it
     * registers again, as in a new process.
     */
    @Before
    public void forgetTheConnectivityReceiver() throws Exception {
        Field instance = ConnectivityReceiver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target is null because the field named instance is static.
        instance.set(null, null);
    }

    /** Robolectric's file systems report no free space unless told: the cache folder gets 2 GB. */
    @Before
    public void giveTheCacheFolderRoom() {
        File root = ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent()
                .getCacheFolder().get().getRoot();
        // 1<<20 blocks in total, with 1<<19 = 524288 free and available. At ShadowStatFs's
        // 4096-byte block size that is 2 GB free.
        ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);
    }

    protected static void layout(View view) {
        // Exact 1080 by 1920 specs give the view a phone-sized frame, so its children are measured
        // and placed and can be clicked by index.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The main screen with its grid laid out, on the given tab of the default section. */
    protected static RecyclerView grid(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds of looper time let the delayed first config fetch run before the grid is
        // checked.
        passTime(Duration.ofSeconds(4));
        RecyclerView grid = main.findViewById(R.id.recycler);
        // 12 is the number of items the default tab shows with the bundled catalogue; another
        // catalogue changes this count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12);
        // Tab 0 is already selected, so only another index is clicked, and that tab is expected to
        // hold 4 items.
        if (tab > 0) {
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
            waitFor(() -> grid.getAdapter().getItemCount() == 4);
        }
        layout(grid);
        return grid;
    }

    private static ActivityController<DetailsActivity> openDetails;

    /**
     * Clicks a poster and opens the details screen that it asks for; the one opened before goes to
     * the back stack, as it would on a device.
     */
    protected static DetailsActivity details(RecyclerView grid, int poster) {
        // Only a details screen that is still alive is paused and stopped, as a covered screen
        // would be.
        if (openDetails != null && !openDetails.get().isDestroyed()) {
            openDetails.pause().stop();
        }
        // poster indexes the laid-out children, so it must be one of the visible posters.
        grid.getChildAt(poster).performClick();
        // getNextStartedActivity removes the intent from the queue, so later checks do not see it
        // again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        openDetails = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        passTime(Duration.ofSeconds(1));
        // Lays out the whole window so the screen's buttons can be clicked.
        layout(openDetails.get().getWindow().getDecorView());
        return openDetails.get();
    }

    /** Lets the torrent service fetch and report, with the clock moving. */
    protected static void waitWhileDownloading(BooleanSupplier done) {
        // At most 600 steps of 100 ms, one minute of looper time, each with a short real sleep for
        // the download threads. The assert fails the test if the condition never holds.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            passTime(Duration.ofMillis(100));
            sleep();
        }
        assertTrue(done.getAsBoolean());
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the first film's details and presses one of its buttons, going on without a VPN when
     * the alert that the stand-in config asks for shows.
     */
    protected static void pressOnTheFirstFilm(int button) {
        // Granted before the screen opens, so the details screen starts with storage access.
        grantStorage();
        DetailsActivity details = details(grid(0), 0);
        waitFor(() -> details.findViewById(button).isEnabled());
        details.findViewById(button).performClick();
        // Runs pending main-thread work so the alert fragment is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // If no alert is shown, the lookup gives null and the next line fails with a
        // NullPointerException.
        DialogFragment alert = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("vpn_dialog");
        alert.getDialog().findViewById(R.id.btn_continue).performClick();
        passTime(Duration.ofMillis(200));
    }

    /** Watches the first film: the intent that opens the player once enough of the file is there. */
    protected static Intent watchTheFirstFilm() {
        pressOnTheFirstFilm(R.id.play);
        Application app = RuntimeEnvironment.getApplication();
        waitWhileDownloading(() -> {
            // Peeking leaves the intent queued so the loop can test it again. Only the next
            // started activity is examined, so an earlier unconsumed intent keeps this false.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && VideoActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Only now is the intent taken from the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The player on the first film, a moment after it opened. */
    protected static VideoActivity openPlayer() {
        // Builds the player from the intent the app produced, then gives it half a second of
        // looper time.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, watchTheFirstFilm()).setup().get();
        passTime(Duration.ofMillis(500));
        return player;
    }

    /** The text that the share chooser, the next screen started, hands on. */
    protected static String sharedText() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, whose text is returned.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Closes the player and hands its result to the details screen that started it. */
    protected static DetailsActivity closeThePlayer(VideoActivity player) {
        shadowOf(player).clickMenuItem(android.R.id.home);
        // Results are handed between built activities by hand here: the player's request intent,
        // result code and data go to the details screen. openDetails must come from an earlier
        // call to details.
        shadowOf(openDetails.get()).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        return openDetails.get();
    }

    /**
     * Lets the replies that are still on their way arrive within this test, not in the next one.
     */
    @After
    public void drainReplies() {
        // Thirty rounds of idling, each followed by a 10 ms sleep, about 300 ms of real time, with
        // the looper clock standing still.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    /**
     * Runs the main looper, letting network replies arrive, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 1000 rounds, about 10 seconds of real sleeps. idle runs only tasks already due, so
        // delayed tasks need passTime instead.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("condition not met in time");
    }

    /** Gives the threads that answer the app a moment. */
    protected static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets the delayed first config fetch run.
     */
    protected static void passTime(Duration duration) {
        // Advances the main looper's clock and runs every task that falls due within the duration.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
