/*
 * Process-wide holder for one PromptState: getStore returns null until init runs, and each init
 * call replaces the store.
 */
package se.ixdelio.prefs;

import android.content.Context;

public final class PreferencesHolder {
	private static final PreferencesHolder instance = new PreferencesHolder();

	private PromptState store;

	private PreferencesHolder() {

	}

	public static PromptState getStore() {
		return instance.store;
	}

	public static void init(Context context) {
		instance.store = new PromptState(context);
	}
}
