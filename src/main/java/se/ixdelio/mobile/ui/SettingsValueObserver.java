package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.StringState;

/**
 * Passes each StringState emitted by a store to the fragment's static handler, along with the
 * captured first argument.
 */
public final class SettingsValueObserver implements Store.Consumer {

    private final Object arg0;

    public SettingsValueObserver(Object arg0) {
        this.arg0 = arg0;
    }

    @Override
    public final void accept(Object arg1) {
        SettingsFragment.applyAppLanguage(arg0, (StringState) arg1);
    }
}
