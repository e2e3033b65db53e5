/*
 * Store observer that forwards each change, cast to MaxDownloadSpeedHolder, together with its
 * fragment to SettingsFragment.onMaxSpeedChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.MaxDownloadSpeedHolder;

public final class SettingsMenuListener implements Store.Observer {
    private final SettingsFragment target;
    public SettingsMenuListener(SettingsFragment target) { this.target = target; }
    @Override
    public final void onChanged(Object value) { SettingsFragment.onMaxSpeedChanged(target, (MaxDownloadSpeedHolder) value); }
}
