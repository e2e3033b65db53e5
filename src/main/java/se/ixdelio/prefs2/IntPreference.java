/*
 * Holds an integer read from shared preferences, starting at 0 when the key is absent, and
 * registers a writer observer that saves changes under the same key.
 */
package se.ixdelio.prefs2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import se.ixdelio.arch.Store;

public final class IntPreference extends Store<Integer> {

    IntPreference(@NonNull SharedPreferences preferences, @NonNull String key) {
        super(preferences.getInt(key, 0));
        addObserver(new PrefWriterInt(preferences, key), false);
    }

    /**
     * Reads the current value and sets it one higher, so 4 becomes 5 and the writer observer
     * stores the new value.
     */
    public void increment() {
        set(get() + 1);
    }
}
