/*
 * Typed wrapper over one private SharedPreferences file whose name each subclass supplies. Reads
 * fall back to the default and overwrite the stored value when it has the wrong type; writes go
 * through commit and return whether it succeeded.
 */
package se.ixdelio.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesStore {

	private SharedPreferences prefs;

	public PreferencesStore(Context context) {
		// getPreferencesName runs here, inside the base constructor and before subclass fields are
		// initialized, so an override must not depend on its own instance fields.
		prefs = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
	}

	/**
	 * SharedPreferences keeps listeners weakly, so the caller must hold its own reference or the
	 * listener may stop firing.
	 */
	public final void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public final void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public final boolean getBoolean(String key, boolean defValue) {
		try {
			return prefs.getBoolean(key, defValue);
		} catch (ClassCastException ignored) {
			// Stored value has another type: replace it with the default
			putBoolean(key, defValue);
			return defValue;
		}
	}

	public final boolean contains(String key) {
		return prefs.contains(key);
	}

	public final int getInt(String key, int defValue) {
		try {
			return prefs.getInt(key, defValue);
		} catch (ClassCastException ignored) {
			// As in getBoolean, a value of another type is overwritten with the default.
			putInt(key, defValue);
			return defValue;
		}
	}

	public final long getLong(String key, long defValue) {
		try {
			return prefs.getLong(key, defValue);
		} catch (ClassCastException ignored) {
			putLong(key, defValue);
			return defValue;
		}
	}

	public final String getString(String key, String defValue) {
		try {
			return prefs.getString(key, defValue);
		} catch (ClassCastException ignored) {
			// With a null default this write passes null, which SharedPreferences treats as
			// removing the key.
			putString(key, defValue);
			return defValue;
		}
	}

	protected abstract String getPreferencesName();

	/**
	 * The writes below commit synchronously and return whether the write reached storage; avoid
	 * them on the main thread.
	 */
	public final boolean remove(String key) {
		return prefs.edit().remove(key).commit();
	}

	public final boolean putBoolean(String key, boolean value) {
		return prefs.edit().putBoolean(key, value).commit();
	}

	public final boolean putInt(String key, int value) {
		return prefs.edit().putInt(key, value).commit();
	}

	public final boolean putLong(String key, long value) {
		return prefs.edit().putLong(key, value).commit();
	}

	public final boolean putString(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}
}
