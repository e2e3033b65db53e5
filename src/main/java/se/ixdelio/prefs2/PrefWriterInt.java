/*
 * Persists integer changes: registered as a Store observer, it writes each reported value into
 * shared preferences under one fixed key.
 */
package se.ixdelio.prefs2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import se.ixdelio.arch.Store;

public final class PrefWriterInt implements Store.Observer {

    @NonNull private final SharedPreferences preferences;
    @NonNull private final String key;

    public PrefWriterInt(@NonNull SharedPreferences preferences, @NonNull String key) {
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public final void onChanged(Object value) {
        // The value is unboxed to int, so it must be a non-null Integer. apply() saves without
        // blocking the caller.
        preferences.edit().putInt(key, (int) value).apply();
    }
}
