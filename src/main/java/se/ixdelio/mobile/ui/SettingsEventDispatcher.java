/*
 * A stateless singleton combiner that hands its two inputs to
 * SettingsFragment.applyVpnOptionVisibility.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.MergedStore;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class SettingsEventDispatcher implements MergedStore.Combiner {

    public static final SettingsEventDispatcher INSTANCE = new SettingsEventDispatcher();

    private SettingsEventDispatcher() {
    }

    @Override
    public final void combine(Object arg0, Object arg1) {
        // The order of the arguments matters: the first must be a ViewState and the second a
        // RemoteConfig, otherwise a cast throws ClassCastException.
        SettingsFragment.applyVpnOptionVisibility((ViewState) arg0, (RemoteConfig) arg1);
    }
}
