/*
 * Starts MainActivity against a config server that the class starts once and points the
 * config.urls property at, then checks what the fetched config drives: the site URL, its encrypted
 * storage, the full-mode menu and header, the update dialog, launch and pushed messages, a VPN
 * app's status and connect request, and the counters sent with the config request. Most tests
 * begin with startAndFetch, which builds the screen and waits until the config's siteUrl is
 * filled. The server is static and shared by every test, so the one test that stops it restarts it
 * on the same port before it ends.
 */
package se.ixdelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.ServiceComponent;
import se.ixdelio.api.vpn.PopcornVpnApi;
import se.ixdelio.api.vpn.VpnClient;
import se.ixdelio.crypto.AesCipher;
import se.ixdelio.mobile.ui.MainActivity;
import se.ixdelio.mobile.ui.VpnActivity;
import se.ixdelio.model.messaging.AppMessagingService;
import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.remoteconfig.SharedPrefsConfigStore;
import se.ixdelio.viewmodel.Mode;
import standin.server.StandInServer;

/** The first config url refuses connections: every start falls back to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends AppTestBase {

    /**
     * Runs once before any test. start(0) is given no fixed port; the tests read the actual
     * address back through getBaseUrl and getPort.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        // The list is tried in order, so the first address fails before the server's own URL is
        // reached; aFailingFirstUrlFallsBackToTheNext depends on this order.
        System.setProperty("config.urls", "http://127.0.0.1:1," + server.getBaseUrl());
    }

    /**
     * Looked up afresh on each call instead of being kept in a field, so a call after the
     * application's onCreate runs again reads the current component.
     */
    private static AppComponents components() {
        return ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent();
    }

    /**
     * A null intent builds the screen as a plain launch. Time is advanced by four seconds before
     * the wait, and a non-empty siteUrl is taken as the sign that a config has arrived.
     */
    private static MainActivity startAndFetch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        passTime(Duration.ofSeconds(4));
        waitFor(() -> !components().getApiConfig().get().siteUrl.isEmpty());
        return activity;
    }

    @Test
    public void aFailingFirstUrlFallsBackToTheNext() {
        startAndFetch(null);
        // The expected value is the server's base URL plus /site, which can only have come from
        // the second address in the list.
        assertEquals(server.getBaseUrl() + "/site", components().getApiConfig().get().siteUrl);
    }

    @Test
    public void theConfigIsKeptEncryptedAndUsedAtTheNextStart() {
        startAndFetch(null);
        // All stored preferences are turned into one string so that the check below covers every
        // key and value at once.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getAll().toString();
        // The server's address appears in the fetched siteUrl, so its absence from every stored
        // value means the config was not saved in readable form.
        assertFalse(stored.contains(server.getBaseUrl()));
        // With the server down, neither URL answers, so the next start can only get the site URL
        // from the stored config.
        server.stop();
        try {
            // Running the application's onCreate again stands for the next start of the app.
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(server.getBaseUrl() + "/site", components().getApiConfig().get().siteUrl);
        } finally {
            // Restarting in finally keeps the shared server up for later tests even when the
            // assertion fails.
            restart();
        }
    }

    @Test
    public void aConfigThatCannotBeEncryptedIsNotStoredAsPlainText() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Clearing first means the key checked below can only appear through this save.
        preferences.edit().clear().commit();
        // AES takes keys of 16, 24 or 32 bytes, so a 5-byte key makes encryption fail, and the
        // save must then write nothing under config_v1.
        new SharedPrefsConfigStore(new Gson(), new AesCipher(new byte[5]), preferences).save(new RemoteConfig());
        assertFalse(preferences.contains("config_v1"));
    }

    /**
     * Reuses the old port so base URLs read before the stop stay valid; a failure to start is
     * rethrown unchecked so the calling test fails.
     */
    private static void restart() {
        try {
            server = StandInServer.start(server.getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void fullModeShowsTheHiddenItemsAndTheHeaderOpensTheSite() {
        startAndFetch(null);
        // The header and hidden menu items are only expected once the app has switched to full
        // mode.
        waitFor(() -> components().getMode().get() == Mode.FULL);
        // The header takes the config that the screen starts with.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // The wait covers both cases, the item with id 3 being absent and it being present but
        // hidden.
        waitFor(() -> navigation.getMenu().findItem(3) != null && navigation.getMenu().findItem(3).isVisible());
        // Clicking the header's site view is expected to start an ACTION_VIEW intent for the
        // config's site URL.
        navigation.getHeaderView(0).findViewById(R.id.nav_header_site).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.getBaseUrl() + "/site", opened.getDataString());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndUpdateNowOpensTheInstaller() {
        MainActivity activity = startAndFetch(null);
        // The dialog appears some time after the fetch, so the test waits for its fragment tag
        // rather than checking once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("update_dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up work runs on the main looper, so it is drained before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An installer intent carries the APK MIME type, and here a content URI rather than a file
        // path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void aLaunchMessageShowsTheMessagingDialog() {
        // Launch extras are read in full mode, once storage access is granted.
        components().getMode().set(Mode.FULL);
        grantStorage();
        // The dialog extra holds the message text that the screen is expected to turn into the
        // messaging dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dialog", "Hello there");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One second of time lets the screen's posted work add the dialog fragment before the
        // check.
        passTime(Duration.ofSeconds(1));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("firebase_messaging_dialog"));
    }

    @Test
    public void aMessageTappedWhileTheAppRunsShowsWhenTheScreenIsBack() {
        // The screen is paused when the intent arrives and only shows the dialog after it resumes.
        MainActivity activity = tapAMessageWhileTheScreenIsAway();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("firebase_messaging_dialog"));
    }

    @Test
    public void aMessageTappedWhileTheModalSharePopupIsOnShowsWhenTheScreenIsBack() {
        // Enabling the modal share popup checks that the messaging dialog still appears when that
        // popup is also switched on.
        ShareConfig shareConfig = new ShareConfig();
        shareConfig.modalSharePopup = new ShareModalPopupConfig();
        shareConfig.modalSharePopup.enabled = true;
        components().getShareConfig().set(shareConfig);
        MainActivity activity = tapAMessageWhileTheScreenIsAway();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("firebase_messaging_dialog"));
    }

    @Test
    public void aMessagePushedOnTheMessagingThreadReachesTheScreenOnTheMainThread() throws Exception {
        // The screen is built first so that one exists to show the dialog the push asks for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener only records the thread it runs on; MessageSender.send reposts itself to
        // the main handler when called off the main looper, so each entry should be the main
        // thread.
        List<Thread> deliveredOn = new ArrayList<>();
        ((ServiceComponent) RuntimeEnvironment.getApplication()).getMessageSender()
                .addListener(message -> deliveredOn.add(Thread.currentThread()));
        AppMessagingService service = Robolectric.buildService(AppMessagingService.class).create().get();
        // onMessageReceived runs on a thread of its own, as a push does, so send takes the path
        // that posts to the main handler.
        Thread worker = new Thread(() -> service.onMessageReceived(
                new RemoteMessage(Collections.singletonMap("dialog", "Hello there"), null)));
        worker.start();
        // Joining first makes sure the post is queued before the main looper is idled; idle then
        // runs send and the listeners.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A list of exactly one main-thread entry shows the message was delivered once and only on
        // the main thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), deliveredOn);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("firebase_messaging_dialog"));
    }

    /** A message tapped while the main screen is paused, then the screen coming back. */
    private static MainActivity tapAMessageWhileTheScreenIsAway() {
        // setup takes the screen to resumed, so the pause that follows is a real change of state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dialog", "Hello there");
        // The new intent arrives while paused, as a tapped message would while the app runs;
        // resume then brings the screen back.
        controller.pause().newIntent(intent).resume();
        // Idling runs what resume posted, so the caller can check for the dialog at once.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aVpnAppsStatusIsKeptAndTheVpnScreenAsksItToConnect() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = startAndFetch(null);
        // The second argument is the VPN app's package name, which the state uses as the key in
        // clients and later as serverAddress.
        VpnClient client = new VpnClient("Example VPN", "com.example.vpn");
        client.setStatus(2);
        // The status goes out as a broadcast, which is only delivered when the main looper is
        // idled.
        PopcornVpnApi.sendStatus(app, client);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, components().getVpnState().get().clients.get("com.example.vpn").getStatus());
        // Status 2 is kept as sent but does not count as connected.
        assertFalse(components().getVpnState().get().isConnected());

        NavigationView navigation = activity.findViewById(R.id.navigation);
        // Menu item 5 is expected to start VpnActivity; the started intent is then used to build
        // that screen.
        navigation.getMenu().performIdentifierAction(5, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnActivity.class.getName(), screen.getComponent().getClassName());
        VpnActivity vpn = Robolectric.buildActivity(VpnActivity.class, screen).setup().get();
        android.widget.ListView list = vpn.findViewById(R.id.list);
        // Clicking the first row picks the only VPN app listed, which sets serverAddress and sends
        // a connect broadcast.
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.vpn", components().getVpnState().get().serverAddress);
        // The connect request is the most recent broadcast, so the last entry of the list is read.
        Intent connect = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        // The default of -1 makes a missing action type fail the check.
        assertEquals(PopcornVpnApi.TYPE_VPN_CONNECT, connect.getIntExtra(PopcornVpnApi.KEY_ACTION_TYPE, -1));
    }

    @Test
    public void theConfigRequestCarriesTheCounters() {
        startAndFetch(null);
        // lastBody gives the body of the last request to /config/1; after one fetch the counter
        // under stats.ppsc must be at least 1.
        JsonObject body = JsonParser.parseString(server.lastBody("/config/1")).getAsJsonObject();
        assertTrue(body.getAsJsonObject("stats").get("ppsc").getAsInt() >= 1);
    }
}
