/*
 * Implements RemoteSettings without any storage. getSetting gives null, getSettingOrDefault gives
 * the caller's default, getKeys gives a new empty set, and registerListener does nothing.
 * setSetting stores nothing and only forwards the new value to the supplied listener on a
 * background thread.
 */
package platform;

import app.util.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Generic implementation of RemoteSettings.
 *
 */
class GenericRemoteSettings implements RemoteSettings {

    /**
     * Single worker thread per instance, so listener callbacks run one at a time in the order
     * setSetting was called, never on the caller's thread.
     */
    private ExecutorService executor;

    GenericRemoteSettings() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public String getSetting(final SettingScope scope, final String key) {
        return null;
    }

    @Override
    public String getSettingOrDefault(final SettingScope scope, final String key, final String data, final SettingListener listener) {
        // The listener argument is ignored, so callers never hear of later changes through this
        // call.
        return data;
    }

    @Override
    public Set<String> getKeys(final String scope) {
        return new HashSet<String>();
    }

    @Override
    public void registerListener(final SettingScope scope, final String key, final SettingListener listener) {
    }

    @Override
    public void setSetting(final SettingScope scope, final String key, final String value, final SettingListener listener, final boolean create) {
        // execute can reject a task, for example after the executor is shut down. That is logged
        // at info level instead of being thrown to the caller.
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onSettingChanged(scope, key, value);
                }
            });
        } catch (Exception e) {
            Logger.logInfo("RemoteSettingsMonitorImpl-Generic", this + " ValueRequest.processResult() key=" + key + " listenerExecutor threw.", e);
        }
    }
}
