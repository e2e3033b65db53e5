/*
 * Store observer that forwards each change, cast to IntValueState, together with its fragment to
 * SettingsFragment.onMaxUploadSpeedChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.IntValueState;

public final class SettingsStateListener implements Store.Observer {
    private final SettingsFragment target;
    public SettingsStateListener(SettingsFragment target) { this.target = target; }
    @Override
    public final void onChanged(Object value) { SettingsFragment.onMaxUploadSpeedChanged(target, (IntValueState) value); }
}
