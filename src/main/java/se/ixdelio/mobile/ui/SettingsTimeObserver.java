/*
 * Store consumer that casts each value to IntArrayState and passes it, with the value captured at
 * construction, to SettingsFragment.applyHardwareAcceleration.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.IntArrayState;

public final class SettingsTimeObserver implements Store.Consumer {

    private final Object value;

    public SettingsTimeObserver(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyHardwareAcceleration(value, (IntArrayState) holder);
    }
}
