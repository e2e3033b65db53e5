/*
 * Store observer that casts each emitted value to FlagHolder and hands it to
 * SettingsFragment.updateFlags.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;

public final class SettingsStateObserver implements Store.Observer {

    private final SettingsFragment fragment;

    public SettingsStateObserver(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object flags) {
        fragment.updateFlags((FlagHolder) flags);
    }
}
