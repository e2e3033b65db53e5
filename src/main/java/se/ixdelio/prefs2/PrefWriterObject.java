/*
 * Persists observed values to shared preferences under one key, choosing the typed editor method
 * from the runtime type of each value.
 */
package se.ixdelio.prefs2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import se.ixdelio.arch.Store;

public final class PrefWriterObject implements Store.Observer {

    @NonNull private final SharedPreferences preferences;
    @NonNull private final String key;

    public PrefWriterObject(@NonNull SharedPreferences preferences, @NonNull String key) {
        this.preferences = preferences;
        this.key = key;
    }

    @Override
    public final void onChanged(Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only Long, Integer, String and Boolean are written. Any other type, including null,
        // matches no branch, so apply() commits an edit with no change and the stored value stays
        // as it was.
        if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        }
        editor.apply();
    }
}
