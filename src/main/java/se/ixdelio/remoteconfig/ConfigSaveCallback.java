/*
 * Registered by ConfigRepository's constructor, so it runs on every set after startup, including
 * each published fetch result. The recorded time is System.currentTimeMillis.
 */
package se.ixdelio.remoteconfig;

import se.ixdelio.arch.Store;
import se.ixdelio.prefs.PreferencesHolder;

public final class ConfigSaveCallback implements Store.Observer<RemoteConfig> {
    private final ConfigRepository.ConfigStore store;

    public ConfigSaveCallback(ConfigRepository.ConfigStore store) {
        this.store = store;
    }

    // Persists every new config and remembers when it was received
    @Override
    public final void onChanged(RemoteConfig config) {
        store.save(config);
        PreferencesHolder.getStore().setLastFetchTime(System.currentTimeMillis());
    }
}
