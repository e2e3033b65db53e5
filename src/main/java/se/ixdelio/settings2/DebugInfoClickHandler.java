/*
 * Puts a debug-info copy behind a quick tap sequence on a preference. onPreferenceClick counts
 * taps that land less than a second apart. copyDebugInfo, the action callback, copies a JSON
 * summary of app, device and configuration to the clipboard only when the count is four. Both
 * fields are shared by the two callbacks, and copyDebugInfo resets them whatever the outcome, so
 * each attempt starts a fresh sequence.
 */
package se.ixdelio.settings2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import androidx.preference.Preference;

import com.google.gson.JsonObject;

import se.ixdelio.ActionPreference;
import se.ixdelio.mobile.AppComponents;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.viewmodel.LocaleUtils;
import se.ixdelio.settings.DeviceType;

public final class DebugInfoClickHandler implements Preference.OnPreferenceClickListener, ActionPreference.ActionListener {

    private long lastTapTime;
    private int tapCount;

    // Counts taps that follow each other within one second.
    @Override
    public boolean onPreferenceClick(Preference preference) {
        long timeNow = System.currentTimeMillis();
        // The gap is measured from the previous tap, not the first, so taps at 0, 900, 1800 and
        // 2700 ms give a count of 4. A gap of 1000 ms or more restarts the count at 1. Since
        // lastTapTime starts at 0, the first tap always restarts it.
        if (timeNow - lastTapTime < 1000) {
            tapCount++;
        } else {
            tapCount = 1;
        }
        lastTapTime = timeNow;
        // Returning true reports the click as handled.
        return true;
    }

    // Copies the debug info to the clipboard only after exactly four quick taps.
    @Override
    public boolean copyDebugInfo(Preference preference) {
        // A fifth quick tap makes the count 5, so the copy is skipped.
        if (tapCount == 4) {
            ClipboardManager clipboard = (ClipboardManager) preference.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Relies on the application object implementing ComponentProvider; otherwise this
                // cast throws.
                ComponentProvider componentProvider = (ComponentProvider) preference.getContext().getApplicationContext();
                AppComponents app = componentProvider.getPrimaryComponent();
                JsonObject info = new JsonObject();
                info.addProperty("app", app.getApp().getAppCode());
                info.addProperty("app_lang", app.getAppLanguage().get().value);
                info.addProperty("version", app.getApp().getVersionName());
                info.addProperty("installTimeMillis", app.getApp().getInstallTime());
                info.addProperty("device", app.getApp().getDeviceModel());
                // Any profile other than TV is reported as mobile.
                info.addProperty("device_type", (DeviceType.TV == app.getDeviceProfile().get()) ? "tv" : "mobile");
                info.addProperty("device_id", app.getApp().getDeviceId());
                info.addProperty("os", app.getApp().getOsVersion());
                info.addProperty("os_lang", LocaleUtils.getPreferredLanguage());
                info.addProperty("tags", app.getApiConfig().get().tags);
                // The clip has a null label, and the JSON string is its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, info.toString()));
                Toast.makeText(preference.getContext(), "copied", Toast.LENGTH_SHORT).show();
            }
        }
        // Reset even when the copy was skipped or no clipboard was available.
        tapCount = 0;
        lastTapTime = 0;
        return true;
    }
}
