/*
 * Contract for reading and writing named settings by scope, with listeners told of changes.
 * PlatformBase exposes one GenericRemoteSettings through getRemoteSettings.
 */
package platform;

import java.util.Set;

/**
 * The abstract interface used for accessing remote settings.
 *
 */
public interface RemoteSettings {

    /**
     * Scope passed to the get, set and register calls. getKeys takes its scope as a String instead
     * of this enum.
     */
    public enum SettingScope {
        AppLocal, DeviceGlobal, Default
    }

    /**
     * Empty member declaration that Java permits. It has no effect.
     */
    ;

    /**
     * An interface which is notified when the value of a setting changes.
     *
     */
    public interface SettingListener {
        /**
         * Receives the scope, key and new value. GenericRemoteSettings calls it from its own
         * worker thread, so implementations cannot assume they run on the caller's thread.
         */
        public void onSettingChanged(SettingScope scope, String key, String value);
    }

    /**
     * Return the current value of the setting.
     *
     * @param scope     The scope of this setting.
     * @param key       The name of the setting.
     * @return The value of the setting.
     */
    String getSetting(SettingScope scope, String key);

    /**
     * Return the current value of the setting.
     *
     * @param scope     The scope of this setting.
     * @param key       The name of the setting.
     * @param data      The default value.
     * @param listener  A notifier for the setting.
     * @return The value of the setting, or the default value.
     */
    String getSettingOrDefault(SettingScope scope, String key, String data, SettingListener listener);

    /**
     * Produces a set of unique keys.
     *
     * @param scope  The scope of the settings.
     * @return Unique keys.
     */
    Set<String> getKeys(String scope);

    /**
     * Register a listener to be notified when the setting changes.
     *
     * @param scope     The scope of this setting.
     * @param key       The name of the setting.
     * @param listener  A notifier which will be called when the setting changes.
     */
    void registerListener(SettingScope scope, String key, SettingListener listener);

    /**
     * Update a setting with a new value.
     *
     * @param scope     The scope in which to store this setting.
     * @param key       The name of the setting to update.
     * @param value     The new value of the setting.
     * @param listener  A notifier which will be called with the updated value.
     */
    void setSetting(SettingScope scope, String key, String value, SettingListener listener, boolean create);
}
