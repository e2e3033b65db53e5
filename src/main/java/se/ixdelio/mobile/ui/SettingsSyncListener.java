/*
 * Applies the captured value to each OnlyWifiHolder it receives through
 * SettingsFragment.applyOnlyWifi, and the value stays the same across calls.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.OnlyWifiHolder;

public final class SettingsSyncListener implements Store.Consumer {

    private final Object value;

    public SettingsSyncListener(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyOnlyWifi(value, (OnlyWifiHolder) holder);
    }
}
