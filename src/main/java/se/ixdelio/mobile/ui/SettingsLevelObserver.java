/*
 * Store consumer that casts each value to IntValueState and passes it, with the value captured at
 * construction, to SettingsFragment.applyMaxUploadSpeed.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.IntValueState;

public final class SettingsLevelObserver implements Store.Consumer {

    private final Object value;

    public SettingsLevelObserver(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyMaxUploadSpeed(value, (IntValueState) holder);
    }
}
