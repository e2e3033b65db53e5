/*
 * Persists one ShareConfig in SharedPreferences under the key share_config_v1, as Gson JSON passed
 * through StringCipher; SharePresenter reads it at construction and saves later configs back
 * through this store.
 */
package se.ixdelio.model.share;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import se.ixdelio.crypto.StringCipher;

public final class ShareConfigPreferences implements SharePresenter.ShareConfigStore {
    private final Gson gson;
    private final StringCipher cipher;
    private final SharedPreferences preferences;

    public ShareConfigPreferences(Gson gson, StringCipher cipher, SharedPreferences preferences) {
        super();
        this.gson = gson;
        this.cipher = cipher;
        this.preferences = preferences;
    }

    @Override
    public ShareConfig getConfig() {
        if(this.preferences.contains("share_config_v1")) {
            try {
                return this.gson.fromJson(this.cipher.decrypt(this.preferences.getString("share_config_v1", null)), ShareConfig.class);
            }
            catch(Exception e) {
                // A value that fails to decrypt or parse is removed, so later calls return null at
                // once instead of failing again on the same data.
                this.preferences.edit().remove("share_config_v1").apply();
            }
        }

        return null;
    }

    @Override
    public void setConfig(ShareConfig config) {
        // apply() writes to disk in the background, but getConfig on this same SharedPreferences
        // sees the new value immediately.
        this.preferences.edit().putString("share_config_v1", this.cipher.encrypt(this.gson.toJson(config))).apply();
    }
}
