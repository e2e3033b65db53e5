/*
 * Combiner for a MergedStore that casts the first value to FlagHolder and the second to
 * RemoteConfig, then passes both to SettingsFragment.updateSettings.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.MergedStore;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class SettingsPairCallback implements MergedStore.Combiner {

    private final SettingsFragment fragment;

    public SettingsPairCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void combine(Object arg0, Object arg1) {
        fragment.updateSettings((FlagHolder) arg0, (RemoteConfig) arg1);
    }
}
