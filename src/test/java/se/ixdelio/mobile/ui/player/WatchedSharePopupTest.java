/*
 * Checks the film share popup that the details screen shows once the player closes. The class
 * setup switches that popup on in the served config. A film run to its end brings up the popup,
 * and its button must share the site link. A film closed right away must bring no popup.
 */
package se.ixdelio.mobile.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.ui.DetailsActivity;

/** The config enables the film share popup, for half of a film watched. */
@RunWith(RobolectricTestRunner.class)
public class WatchedSharePopupTest extends AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject json = catalogue();
        // Only the enabled flag of the movie popup section is changed; the rest of the catalogue
        // is served as catalogue returns it.
        json.getAsJsonObject("share").getAsJsonObject("movieSharePopup").addProperty("enabled", true);
        serve(json);
    }

    private static DialogFragment moviePopup(DetailsActivity details) {
        return (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("movie_share_popup_tag");
    }

    @Test
    public void aFilmWatchedPastTheRateAsksToBeSharedOnItsDetails() {
        VideoActivity player = openPlayer();
        passTime(Duration.ofMillis(player.getPlayer().getDuration()));
        DetailsActivity details = closeThePlayer(player);
        // The wait needs both the fragment and its dialog, because the share button is looked up
        // inside the dialog.
        waitFor(() -> moviePopup(details) != null && moviePopup(details).getDialog() != null);
        moviePopup(details).getDialog().findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Have a look: " + server.getBaseUrl() + "/site", sharedText());
    }

    @Test
    public void aFilmClosedBelowTheRateAsksNothing() {
        // Closing right after opening keeps the watched part below the rate, and drainReplies
        // gives pending replies time to land before the absence is checked.
        DetailsActivity details = closeThePlayer(openPlayer());
        drainReplies();
        assertNull(moviePopup(details));
    }
}
