/*
 * Stateless shared combiner that casts its two inputs to StatusHolder and RemoteConfig, in that
 * order, and passes them to SettingsFragment.updateStatus.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.MergedStore;
import se.ixdelio.remoteconfig.RemoteConfig;

public final class SettingsStoreListener implements MergedStore.Combiner {
    public static final SettingsStoreListener INSTANCE = new SettingsStoreListener();
    private SettingsStoreListener() {}
    @Override
    public final void combine(Object obj, Object another) { SettingsFragment.updateStatus((StatusHolder) obj, (RemoteConfig) another); }
}
