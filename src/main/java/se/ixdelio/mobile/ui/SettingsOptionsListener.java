/*
 * Store observer that casts each changed value to IntArrayState and passes it, with the wrapped
 * fragment, to SettingsFragment.onHardwareAccelerationChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.IntArrayState;

public final class SettingsOptionsListener implements Store.Observer {
    private final SettingsFragment fragment;

    public SettingsOptionsListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsFragment.onHardwareAccelerationChanged(fragment, (IntArrayState) obj);
    }
}
