/*
 * Store consumer that casts each value to StringState and passes it, with the captured value, to
 * SettingsFragment.applyAppLanguage.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StringState;

public final class SettingsValueObserver implements Store.Consumer {

    private final Object value;

    public SettingsValueObserver(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyAppLanguage(value, (StringState) holder);
    }
}
