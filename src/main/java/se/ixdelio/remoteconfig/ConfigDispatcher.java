/*
 * Success callback of a config request: passes the parsed RemoteConfig, with the listeners given
 * to ConfigRepository.fetch, to that repository's publish, which stores it and notifies them.
 */
package se.ixdelio.remoteconfig;

import io.reactivex.functions.Consumer;

public final class ConfigDispatcher implements Consumer<RemoteConfig> {
    private final Consumer[] listeners;
    private final ConfigRepository loader;

    public ConfigDispatcher(ConfigRepository loader, Consumer[] listeners) {
        this.loader = loader;
        this.listeners = listeners;
    }

    @Override
    public final void accept(RemoteConfig config) throws Exception {
        loader.publish(listeners, config);
    }
}
