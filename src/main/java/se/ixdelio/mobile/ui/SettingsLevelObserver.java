package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.IntValueState;

/**
 * Passes each IntValueState emitted by a store to the fragment's static handler, along with the
 * captured first argument.
 */
public final class SettingsLevelObserver implements Store.Consumer {

    private final Object arg0;

    public SettingsLevelObserver(Object arg0) {
        this.arg0 = arg0;
    }

    @Override
    public final void accept(Object arg1) {
        SettingsFragment.applyMaxUploadSpeed(arg0, (IntValueState) arg1);
    }
}
