package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.VpnCheckHolder;

/**
 * Passes each VpnCheckHolder emitted by a store to the fragment's static handler, along with the
 * captured first argument.
 */
public final class SettingsSimpleObserver implements Store.Consumer {

    private final Object arg0;

    public SettingsSimpleObserver(Object arg0) {
        this.arg0 = arg0;
    }

    @Override
    public final void accept(Object arg1) {
        SettingsFragment.applyVpnCheck(arg0, (VpnCheckHolder) arg1);
    }
}
