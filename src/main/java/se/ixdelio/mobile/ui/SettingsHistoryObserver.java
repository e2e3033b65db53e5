/*
 * Store consumer that casts each value to ClearOnExitHolder and passes it, with the value captured
 * at construction, to SettingsFragment.applyClearOnExit.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.ClearOnExitHolder;

public final class SettingsHistoryObserver implements Store.Consumer {

    private final Object value;

    public SettingsHistoryObserver(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyClearOnExit(value, (ClearOnExitHolder) holder);
    }
}
