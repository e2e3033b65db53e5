/*
 * Store observer that casts each changed value to ClearOnExitHolder and passes it to the wrapped
 * fragment's onClearOnExitChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.ClearOnExitHolder;

public final class SettingsHeaderListener implements Store.Observer {
    private final SettingsFragment fragment;

    public SettingsHeaderListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        fragment.onClearOnExitChanged((ClearOnExitHolder) obj);
    }
}
