/*
 * Forwards each value the store emits to SettingsFragment.applyActionPreferences, together with
 * the two preferences captured at construction. The value is cast to RemoteConfig, so any other
 * type throws ClassCastException.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.ActionPreference;
import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class ActionPreferenceObserver implements Store.Observer {

    private final ActionPreference secondary;
    private final ActionPreference primary;

    public ActionPreferenceObserver(ActionPreference secondary, ActionPreference primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    @Override
    public final void onChanged(Object config) {
        SettingsFragment.applyActionPreferences(secondary, primary, (RemoteConfig) config);
    }
}
