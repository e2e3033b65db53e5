/*
 * Drives the screens that keep local data, namely favourites, followed shows with their
 * notification topics, watched marks, counted link opens and the database upgrade, through their
 * views, and checks what other screens then show or what the database holds. Each test builds
 * fresh activities to read the saved state back, so a pass shows the data outlived the screen that
 * wrote it.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.ServiceComponent;
import se.ixdelio.base.database.DatabaseHelper;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.features.LinkLauncher;
import se.ixdelio.remoteconfig.OpenLinkConfig;
import se.ixdelio.util.HashUtils;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest extends AppTestBase {

    @Test
    public void theHeartOnAPosterAddsAFavouriteThatTheListShowsAndOpens() {
        // Checking the heart on the first poster is what adds the favourite; no save button is
        // pressed.
        CompoundButton heart = grid(0).getChildAt(0).findViewById(R.id.favorite);
        heart.setChecked(true);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recycler);
        // The list fills asynchronously, so the test waits for exactly one row rather than reading
        // the adapter at once.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Laying the list out creates the row views, which getChildAt(0) needs in order to return
        // a row.
        layout(list);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), opened.getComponent().getClassName());

        // Unchecking the same heart removes the favourite, and a fresh favourites screen shows its
        // empty view.
        heart.setChecked(false);
        favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void followingAShowSubscribesItsTopicsAndTheListStopsIt() {
        DetailsActivity details = details(grid(1), 0);
        CompoundButton follow = details.findViewById(R.id.notify);
        // The follow switch only becomes visible after the show's details load.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        follow.setChecked(true);
        String imdb = ((ServiceComponent) RuntimeEnvironment.getApplication()).getFilterState().observeSources().getValue().getTitle();
        // The topic is the MD5 of show- plus the title value with its first two characters
        // dropped; for a value ab123 it hashes show-123.
        String topic = HashUtils.md5("show-" + imdb.substring(2));
        waitFor(() -> FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
        // Waiting for the success log as well as the topic shows the subscription callback ran,
        // not just the request.
        waitFor(() -> ShadowLog.getLogsForTag("ixdelio").stream().anyMatch(log -> log.msg.startsWith("md5Topic sub success")));

        NotificationsActivity notifications = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = notifications.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layout(list);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.notification)).setChecked(false);
        // Turning the row's switch off in the notifications list is expected to unsubscribe the
        // same topic.
        waitFor(() -> !FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
    }

    @Test
    public void withNewEpisodeNotificationsSwitchedOffAShowOffersNoFollow() {
        ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getNewEpisodesNotify().update(holder -> {
            // The holder is given set true and value false, so the setting reads as explicitly off
            // rather than unset.
            holder.set = true;
            holder.value = false;
        });
        DetailsActivity details = details(grid(1), 0);
        // Pending replies are drained first so the visibility checked is the final one.
        drainReplies();
        assertEquals(View.GONE, details.findViewById(R.id.notify).getVisibility());
    }

    @Test
    public void aFilmIsMarkedWatchedAndUnmarkedOnItsDetails() {
        DetailsActivity details = details(grid(0), 0);
        CompoundButton watched = details.findViewById(R.id.watched);
        watched.setChecked(true);
        // A second details screen for the same film reads the mark back, so the check covers
        // storage and not just the first screen's switch.
        DetailsActivity again = details(grid(0), 0);
        assertTrue(((CompoundButton) again.findViewById(R.id.watched)).isChecked());
        ((CompoundButton) again.findViewById(R.id.watched)).setChecked(false);
        assertFalse(((CompoundButton) details(grid(0), 0).findViewById(R.id.watched)).isChecked());
    }

    @Test
    public void theConfigsLinkOpensAtMostItsOpenCount() {
        Application app = RuntimeEnvironment.getApplication();
        OpenLinkConfig link = new OpenLinkConfig();
        link.enabled = true;
        link.link = server.getBaseUrl() + "/open";
        link.openCount = 2;
        // Three opens against an openCount of 2 means the third must be refused.
        for (int i = 0; i < 3; i++) {
            new LinkLauncher().onLinkOpened(link, app);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int opened = 0;
        // The loop drains every started activity and counts only those whose data is the link.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened += link.link.equals(intent.getDataString()) ? 1 : 0;
        }
        assertEquals(2, opened);
    }

    @Test
    public void aDatabaseOfTheOldestVersionIsUpgraded() {
        Application app = RuntimeEnvironment.getApplication();
        // The database is made by hand at version 1001 with only the favourites table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("popcorn.db"), null);
        old.execSQL(FavoritesDb.getCreateTableSql());
        old.setVersion(1001);
        old.close();
        // Opening through DatabaseHelper runs its upgrade from 1001 to 1010.
        SQLiteDatabase database = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(1010, database.getVersion());
        for (String table : new String[]{"favorites", "downloads", "notifications", "bookmarked_episodes", "open_link"}) {
            // SELECT on a missing table throws, so a zero count for each name shows the upgrade
            // created the table and put no rows in it.
            try (Cursor cursor = database.rawQuery("SELECT * FROM " + table, null)) {
                assertEquals(0, cursor.getCount());
            }
        }
        database.close();
    }
}
