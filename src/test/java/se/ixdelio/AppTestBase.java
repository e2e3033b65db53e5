package se.ixdelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import se.ixdelio.base.torrent.TorrentService;
import standin.server.StandInServer;

/**
 * Starts the stand-in web server and points the app's config urls at it, for tests that run the
 * app as it is joined.
 */
public abstract class AppTestBase {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("config.urls", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("config.urls");
    }

    /**
     * Robolectric does not bind services by itself: the torrent service is created and handed to
     * the app's bindService calls as Android would.
     */
    @Before
    public void bindTorrentService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TorrentService.class);
        TorrentService service = Robolectric.buildService(TorrentService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TorrentService.class), service.onBind(intent));
    }

    /**
     * Lets the replies that are still on their way arrive within this test, not in the next one.
     */
    @After
    public void drainReplies() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the main looper, letting network replies arrive, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /**
     * Lets the delayed first config fetch run.
     */
    protected static void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
