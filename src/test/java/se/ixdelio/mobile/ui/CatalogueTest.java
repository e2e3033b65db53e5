/*
 * Drives MainActivity's catalogue grid through the navigation index dialog, the section tabs,
 * search, the genre dialog and the device-profile setting. start builds the activity, moves the
 * clock four seconds and waits until the grid has items. Every later check waits for an exact item
 * count instead of asserting once, because loading finishes asynchronously.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.settings.DeviceType;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTestBase {

    private MainActivity activity;
    private RecyclerView grid;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        passTime(Duration.ofSeconds(4));
        grid = activity.findViewById(R.id.recycler);
        // The adapter may still be null right after setup, so it is checked before its count.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
    }

    private void waitForItems(int count) {
        waitFor(() -> grid.getAdapter().getItemCount() == count);
    }

    private void pick(int item) {
        // Picks from whichever dialog opened last, which must be an AlertDialog with a list.
        // getChildAt(item) needs that row to be laid out already.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
    }

    @Test
    public void indexDialogAndTabsSwitchTheSection() {
        start();
        // The default section's first page holds 12 items.
        waitForItems(12);
        NavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(111, 0);
        // Idling lets the dialog appear before pick reads it as the latest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pick(1); // anime
        waitForItems(4);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select(); // anime shows
        // Choosing anime gives 4 items, and switching to the second tab narrows them to 2.
        waitForItems(2);
    }

    @Test
    public void searchShowsTheMatchesOrNoResult() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.main_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Passing true submits the query rather than only typing it.
        search.setQuery("harbour", true);
        waitForItems(1);
        search.setQuery("no such film", true);
        TextView status = activity.findViewById(R.id.status);
        // A query with no match shows the status view with the no-result text instead of items.
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_result_found), status.getText().toString());
        item.collapseActionView();
        // Collapsing the search brings back the 12 items of the unfiltered first page.
        waitForItems(12);
    }

    @Test
    public void aChosenGenreFiltersTheGrid() {
        start();
        NavigationView navigation = activity.findViewById(R.id.navigation);
        // The genre entry's menu id is the R.string.genre resource id itself.
        navigation.getMenu().performIdentifierAction(R.string.genre, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pick(0); // action
        waitForItems(2);
    }

    @Test
    public void theTvSettingShowsTheTvScreenAndRecreates() {
        ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getDeviceProfile().set(DeviceType.TV);
        start();
        // The profile is set to TV before start, so the activity adds a MainTvFragment under the
        // main_fragment tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main_fragment") instanceof MainTvFragment);
        ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getDeviceProfile().set(DeviceType.MOBILE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Switching back to mobile while the activity runs ends or recreates it. Any of the three
        // states passes.
        assertTrue(activity.isFinishing() || activity.isDestroyed() || activity.isChangingConfigurations());
    }
}
