package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.IntArrayState;

/**
 * Passes each IntArrayState emitted by a store to the fragment's static handler, along with the
 * captured first argument.
 */
public final class SettingsTimeObserver implements Store.Consumer {

    private final Object arg0;

    public SettingsTimeObserver(Object arg0) {
        this.arg0 = arg0;
    }

    @Override
    public final void accept(Object arg1) {
        SettingsFragment.applyHardwareAcceleration(arg0, (IntArrayState) arg1);
    }
}
