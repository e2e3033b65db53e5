package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.OnlyWifiHolder;

/**
 * Forwards each OnlyWifiHolder value to SettingsFragment; a value of any other type fails the
 * cast.
 */
public final class SettingsSyncListener implements Store.Consumer {

    private final Object target;

    public SettingsSyncListener(Object target) {
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        SettingsFragment.applyOnlyWifi(target, (OnlyWifiHolder) arg);
    }
}
