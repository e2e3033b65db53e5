/*
 * Holds a value of any type read from shared preferences by key, falling back to a default, and
 * attaches an object writer that saves changes under that key.
 */
package se.ixdelio.prefs2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.ixdelio.arch.Store;

public final class ObjectPreference<T> extends Store<T> {

    ObjectPreference(@NonNull SharedPreferences preferences, @NonNull String key, @Nullable T defValue) {
        super(readValue(preferences, key, defValue));
        addObserver(new PrefWriterObject(preferences, key), false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T readValue(@NonNull SharedPreferences preferences, @NonNull String key, @Nullable T dfltValue) {
        // The key check comes first, so an absent key yields dfltValue. The raw value is taken
        // from the getAll() map with no typed getter, and because T is erased the caller's type
        // must match what was stored under the key.
        if (preferences.contains(key)) {
            try {
                return (T) preferences.getAll().get(key);
            } catch (Exception e) {
                return dfltValue;
            }
        }
        return dfltValue;
    }
}
