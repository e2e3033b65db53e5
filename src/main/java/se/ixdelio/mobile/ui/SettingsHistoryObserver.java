package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.ClearOnExitHolder;

/**
 * Passes each ClearOnExitHolder emitted by a store to the fragment's static handler, along with
 * the captured first argument.
 */
public final class SettingsHistoryObserver implements Store.Consumer {

    private final Object arg0;

    public SettingsHistoryObserver(Object arg0) {
        this.arg0 = arg0;
    }

    @Override
    public final void accept(Object arg1) {
        SettingsFragment.applyClearOnExit(arg0, (ClearOnExitHolder) arg1);
    }
}
