/*
 * Observes a store and forwards every change, cast to OnlyWifiHolder, to
 * SettingsFragment.onOnlyWifiChanged.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.OnlyWifiHolder;

public final class SettingsFragmentListener implements Store.Observer {

    private final SettingsFragment fragment;

    public SettingsFragmentListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object arg) {
        // A value of any other type fails the cast with ClassCastException.
        fragment.onOnlyWifiChanged((OnlyWifiHolder) arg);
    }
}
