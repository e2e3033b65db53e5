/*
 * Covers the share prompts and share actions of the main screen against the test server. These are
 * the popup asked for at launch in full mode, the popup shown when the activity comes back to the
 * front, the toolbar share item, and the share config kept across a new application create while
 * the server is down. launch sets up the state the launch popup needs and waits for its tag, and
 * three of the tests start from it.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.viewmodel.Mode;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    /**
     * The share config is read fresh from the application's primary component on each call, so it
     * reflects whatever has been loaded at that moment.
     */
    private static ShareConfig shareConfig() {
        return ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getShareConfig().get();
    }

    /** Starts in full mode with storage access, where the launch asks for the share popup. */
    private static MainActivity launch() {
        ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getMode().set(Mode.FULL);
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        passTime(Duration.ofSeconds(1));
        // The popup is found by its fragment tag, the same tag the first test then casts to a
        // DialogFragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("on_launch_share_popup_tag") != null);
        return activity;
    }

    @Test
    public void theLaunchPopupShowsAndItsButtonShares() {
        MainActivity activity = launch();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("on_launch_share_popup_tag");
        popup.getDialog().findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shared text must be built from the server's base URL plus /site, so the popup's text
        // comes from what the server served.
        assertEquals("Have a look: " + server.getBaseUrl() + "/site", sharedText());
    }

    @Test
    public void comingBackToTheAppShowsTheReturnPopup() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing, stopping, starting and resuming the same activity is the return to the app that
        // must bring up the return-focus popup tag.
        controller.pause().stop().start().resume();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("on_return_focus_share_popup_tag") != null);
    }

    @Test
    public void theShareMenuOpensTheChooserWithTheConfigsText() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.main_share);
        assertEquals(shareConfig().menuShareButton.shareText, sharedText());
    }

    @Test
    public void theShareConfigSurvivesARestart() {
        launch();
        String text = shareConfig().menuShareButton.shareText;
        // The server is stopped before onCreate runs again, so the config compared below cannot be
        // fetched anew and must come from what the app kept.
        server.stop();
        try {
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals(text, shareConfig().menuShareButton.shareText);
        } finally {
            try {
                // The server is started again on the same port in finally, so it is back where the
                // app expects it even when the assertion fails.
                server = standin.server.StandInServer.start(server.getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
