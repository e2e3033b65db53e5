/*
 * Persists the RemoteConfig in SharedPreferences as encrypted JSON under one key. It uses the
 * given Gson and StringCipher in both directions, so load must use the same pair that save used.
 */
package se.ixdelio.remoteconfig;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import se.ixdelio.crypto.StringCipher;

public final class SharedPrefsConfigStore implements ConfigRepository.ConfigStore {
    private final StringCipher codec;
    private final SharedPreferences prefs;
    private final Gson gson;

    public SharedPrefsConfigStore(Gson gson, StringCipher codec, SharedPreferences prefs) {
        this.gson = gson;
        this.codec = codec;
        this.prefs = prefs;
    }

    // A stored config that cannot be decrypted or parsed is dropped
    @Override
    public RemoteConfig load() {
        if (prefs.contains("config_v1")) {
            try {
                return gson.fromJson(codec.decrypt(prefs.getString("config_v1", null)), RemoteConfig.class);
            } catch (Exception e) {
                // Removing the entry lets the next start fall back to the repository defaults
                // instead of failing again on the same data.
                prefs.edit().remove("config_v1").apply();
            }
        }
        return null;
    }

    @Override
    public void save(RemoteConfig config) {
        // apply writes asynchronously, so the data may not be on disk yet when this returns.
        prefs.edit().putString("config_v1", codec.encrypt(gson.toJson(config))).apply();
    }
}
