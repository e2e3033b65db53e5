/*
 * Checks that settings bindings write through a SharedPreferencesSettings to the preferences file
 * named settings and read back through new bindings. It also checks that a key never written
 * leaves the holder's own default in place. Each binding pairs a new holder with the settings
 * object.
 */
package se.ixdelio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsBindingTest {

    @Test
    public void valueWrittenThroughBindingIsReadBackByNewBindings() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);

        SharedPreferencesSettings settings = new SharedPreferencesSettings(preferences);
        StringBinding locale = new StringBinding(new StringState(), settings);
        StartPageBinding startPage = new StartPageBinding(new StartPageHolder(), settings);
        locale.update(state -> state.value = "de_DE");
        startPage.update(holder -> holder.value = 2);

        // A second settings object over the same preferences, used with new holders, shows the
        // values came from storage and not from the first holders.
        SharedPreferencesSettings reopened = new SharedPreferencesSettings(preferences);
        assertEquals("de_DE", new StringBinding(new StringState(), reopened).get().value);
        assertEquals(2, new StartPageBinding(new StartPageHolder(), reopened).get().value);
    }

    @Test
    public void aSettingThatWasNeverStoredKeepsItsHoldersDefault() {
        SharedPreferencesSettings settings = new SharedPreferencesSettings(RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE));
        // Defaults are set on the holders before binding: 1.25f and -1 must come back unchanged,
        // and a fresh VpnCheckHolder's set flag must stay false.
        SubtitleFontSizeHolder size = new SubtitleFontSizeHolder();
        size.value = 1.25f;
        IntArrayState acceleration = new IntArrayState();
        acceleration.value = -1;
        assertEquals(1.25f, new SubtitleFontSizeBinding(size, settings).get().value, 0f);
        assertEquals(-1, new IntBinding(acceleration, settings).get().value);
        assertFalse(new VpnCheckBinding(new VpnCheckHolder(), settings).get().set);
    }
}
