/*
 * Tests DetailsActivity as it is opened from the catalogue grid. The checks cover a film's data,
 * torrents and default subtitle, a show's seasons and episodes, the trailer and share buttons, the
 * external-player prompt and launch, and launches from new-content notifications. Started
 * activities and services are read from Robolectric's shadow application queues. Each read removes
 * an entry, so tests clear or drain those queues before looking for the intent they expect.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppComponent;
import se.ixdelio.AppTestBase;
import se.ixdelio.ExtLaunchService;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.widget.ItemSelectButton;
import se.ixdelio.model.messaging.NewContentAction;
import se.ixdelio.viewmodel.LocaleUtils;
import se.ixdelio.viewmodel.Mode;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTestBase {

    private static String text(DetailsActivity details, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void aFilmShowsItsDataTorrentsAndSubtitlesWithTheSettingsLanguageChosen() {
        ((AppComponent) RuntimeEnvironment.getApplication()).getSubtitleLanguageBinding().update(holder -> holder.value = "fr");
        // The subtitle language setting is fr before the screen opens, so its default choice can
        // come from the setting.
        DetailsActivity details = details(grid(0), 0);
        assertEquals("The Silent Harbour", text(details, R.id.title));
        assertEquals("96m", text(details, R.id.duration));
        assertEquals(2, ((ItemSelectButton) details.findViewById(R.id.torrent_groups)).getItems().size());
        // Torrent info fills in asynchronously, so the test waits until the text contains 348.
        waitFor(() -> text(details, R.id.torrent_info).contains("348"));
        ItemSelectButton subtitles = details.findViewById(R.id.subtitles);
        // The list holds 3 entries once subtitles load, and the first is always the no-subtitle
        // choice.
        waitFor(() -> subtitles.getItems() != null && subtitles.getItems().size() == 3);
        assertEquals(details.getString(R.string.without_subtitle), subtitles.getItems().get(0).getTitle());
        assertEquals(LocaleUtils.getDisplayName("fr"), subtitles.getText().toString());
    }

    @Test
    public void aShowOffersItsSeasonsAndEpisodes() {
        DetailsActivity details = details(grid(1), 0);
        ItemSelectButton seasons = details.findViewById(R.id.seasons);
        assertEquals(2, seasons.getItems().size());
        RecyclerView episodes = details.findViewById(R.id.episode_list);
        assertEquals(3, episodes.getAdapter().getItemCount());
        String first = text(details, R.id.torrent_info);
        // Lays out the list so that child views exist to be clicked.
        layout(episodes);
        episodes.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the second episode must change the torrent info shown for the first one.
        assertTrue(!first.equals(text(details, R.id.torrent_info)));
    }

    @Test
    public void theTrailerAndShareButtonsOpenTheirScreens() {
        // In full mode the launch fetches the share config, which the share button reads.
        Application app = RuntimeEnvironment.getApplication();
        ((ComponentProvider) app).getPrimaryComponent().getMode().set(Mode.FULL);
        grantStorage();
        RecyclerView grid = grid(0);
        // Opening details before the share config has arrived would leave the share button without
        // its popup data.
        waitFor(() -> ((ComponentProvider) app).getPrimaryComponent().getShareConfig().get().movieSharePopup != null);
        // Clears earlier starts so the next started activity read is the trailer's.
        shadowOf(app).clearNextStartedActivities();
        DetailsActivity details = details(grid, 0);
        details.findViewById(R.id.trailer).performClick();
        Intent trailer = shadowOf(app).getNextStartedActivity();
        assertEquals(TrailerActivity.class.getName(), trailer.getComponent().getClassName());
        // The captured intent is replayed into a real TrailerActivity to check that its WebView
        // loads a URL containing trl101.
        TrailerActivity player = Robolectric.buildActivity(TrailerActivity.class, trailer).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) player.findViewById(R.id.trailer_view)).getLastLoadedUrl().contains("trl101"));

        details.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a system chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void anExternalModePromptsToInstallAndThenLaunchesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The external config is changed after the screen is open. The play button is then awaited
        // as enabled before it is clicked.
        DetailsActivity details = details(grid(0), 0);
        ((ComponentProvider) app).getPrimaryComponent().getApiConfig().update(config -> {
            config.ext.mode = "ask";
            config.ext.schemaMask = "player://open?imdb={IMDB}";
            config.ext.launch.enabled = true;
        });
        String install = ((ComponentProvider) app).getPrimaryComponent().getApiConfig().get().ext.installUrl;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for ACTION_VIEW on the install URL, so the install link has
        // somewhere to resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(install)), browser);

        waitFor(() -> details.findViewById(R.id.play).isEnabled());
        details.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ask mode shows its prompt as a DialogFragment tagged ext_view.
        DialogFragment prompt = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ext_view");
        ((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button first opens the install URL.
        assertEquals(install, shadowOf(app).getNextStartedActivity().getDataString());
        Intent launch = shadowOf(app).getNextStartedService();
        // Services are skipped until ExtLaunchService turns up.
        while (!ExtLaunchService.class.getName().equals(launch.getComponent().getClassName())) {
            launch = shadowOf(app).getNextStartedService(); // the torrent service started with the main screen
        }
        assertEquals("player://open?imdb=tt0000101", launch.getParcelableExtra("uri").toString());
    }

    @Test
    public void aNewContentLaunchOpensTheShowsDetails() {
        NewContentAction action = new NewContentAction();
        action.setImdb("tt0000201");
        action.setMediaType("show");
        action.setNotificationType("one");
        action.setSeason(1);
        action.setEpisode(2);
        launchNewContent(action);
        // Picasso hands the poster over in timed batches: the clock has to move.
        boolean opened = false;
        // Up to 100 rounds of 250 ms move the clock 25 seconds in all. Each round drains the
        // started activities, so a details start in any round counts.
        for (int i = 0; i < 100 && !opened; i++) {
            passTime(Duration.ofMillis(250));
            sleep();
            opened = detailsStarted();
        }
        assertTrue(opened);
    }

    @Test
    public void aNewContentLaunchForATitleTheServerDoesNotKnowOpensNothing() {
        NewContentAction action = new NewContentAction();
        action.setImdb("tt0000999");
        action.setMediaType("show");
        launchNewContent(action);
        // Waits for the /media request and its replies, so that the negative check is not made
        // before the app could have acted.
        waitFor(() -> server.lastBody("/media") != null);
        drainReplies();
        assertFalse(detailsStarted());
    }

    private static void launchNewContent(NewContentAction action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("OpenNewContentAction", action);
        // Loads the main screen first. The intent is then given both as the new activity's launch
        // intent and to onNewIntent directly.
        grid(0);
        Robolectric.buildActivity(MainActivity.class, intent).setup().get().onNewIntent(intent);
    }

    /** Whether the activities started since the last look include the details screen. */
    private static boolean detailsStarted() {
        boolean started = false;
        // Drains the whole queue even after a match, so no leftover starts reach later checks.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started |= next.getComponent() != null && DetailsActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return started;
    }
}
