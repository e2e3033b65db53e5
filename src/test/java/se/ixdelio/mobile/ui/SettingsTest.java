/*
 * Drives the settings screen from outside, through Robolectric and its shadows. It checks how the
 * screen is reached: from the drawer menu of the main screen on mobile, and from a button in the
 * drawer header on the TV profile. It checks that the toolbar's up item closes the screen, and
 * that changed list and switch values show in their summaries and come back after the application
 * is created again. It also checks that a tap-and-long-press gesture on the version row copies
 * JSON debug data to the clipboard.
 */
package se.ixdelio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import dp.ws.popcorntime.R;
import se.ixdelio.AppTestBase;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.settings.DeviceType;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * The method runs the action, then drains the main looper so any posted work can start its
     * activity. It returns the next intent the application started, which Robolectric gives as
     * null if none was started.
     */
    private static Intent startedFrom(MainActivity main, Runnable action) {
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Builds and fully sets up a fresh settings activity, then fetches the fragment in its
     * settings_list container; the cast fails if that container holds another fragment type.
     */
    private static SettingsFragment open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_list);
    }

    @Test
    public void theDrawerAndTheTvButtonOpenSettingsAndUpReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.navigation);
        Intent intent = startedFrom(main, () -> navigation.getMenu().performIdentifierAction(4, 0));
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ((ComponentProvider) RuntimeEnvironment.getApplication()).getPrimaryComponent().getDeviceProfile().set(DeviceType.TV);
        MainActivity tv = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView tvNavigation = tv.findViewById(R.id.navigation);
        intent = startedFrom(tv, () -> tvNavigation.getHeaderView(0).findViewById(R.id.settings_fab).performClick());
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The settings activity is built from the intent captured above, so it starts the way the
        // app started it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Clicking android.R.id.home, the toolbar's up item, must leave the activity finishing.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aChangedValueShowsInItsSummaryAndSurvivesARestart() {
        SettingsFragment fragment = open();
        ListPreference size = fragment.findPreference("subtitle-font-size");
        String before = size.getSummary().toString();
        // The last entry value is taken, and callChangeListener returning true means the listener
        // accepted it; the assertion below then requires the summary to have changed.
        String chosen = size.getEntryValues()[size.getEntryValues().length - 1].toString();
        assertTrue(size.callChangeListener(chosen));
        String after = size.getSummary().toString();
        assertFalse(before.equals(after));
        SwitchPreferenceCompat clear = fragment.findPreference("clear-on-exit");
        // Inverting the current checked state makes this a real change, whatever value was stored
        // before.
        boolean cleared = !clear.isChecked();
        assertTrue(clear.callChangeListener(cleared));

        // Started again, the app reads its settings back from storage.
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        // A new activity and fragment are built, so the values checked below cannot come from the
        // preference objects changed above.
        fragment = open();
        assertEquals(after, fragment.findPreference("subtitle-font-size").getSummary().toString());
        assertEquals(cleared, ((SwitchPreferenceCompat) fragment.findPreference("clear-on-exit")).isChecked());
    }

    @Test
    public void fourQuickTapsOnTheVersionThenALongPressCopyTheDebugInfo() {
        SettingsFragment fragment = open();
        RecyclerView list = ((PreferenceFragmentCompat) fragment).getListView();
        // Laying out the preference list 20000 pixels tall makes every row exist as a child at
        // once, so the loop below can find the version row by scanning children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View version = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(android.R.id.title);
            // The row whose title equals the version string is kept; if no row matches, version
            // stays null and the first click below throws a NullPointerException.
            if (title != null && fragment.getString(R.string.version).contentEquals(title.getText())) {
                version = row;
            }
        }
        // Four clicks 300 ms apart make up the quick taps; the long press that follows is what
        // puts the debug data on the clipboard.
        for (int i = 0; i < 4; i++) {
            version.performClick();
            passTime(Duration.ofMillis(300));
        }
        version.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String json = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied JSON must report device_type mobile, the profile this test leaves in place.
        assertEquals("mobile", JsonParser.parseString(json).getAsJsonObject().get("device_type").getAsString());
    }
}
