/*
 * Store consumer that casts each value to VpnCheckHolder and passes it, with the value captured at
 * construction, to SettingsFragment.applyVpnCheck.
 */
package se.ixdelio.mobile.ui;

import se.ixdelio.arch.Store;
import se.ixdelio.settings.VpnCheckHolder;

public final class SettingsSimpleObserver implements Store.Consumer {

    private final Object value;

    public SettingsSimpleObserver(Object value) {
        this.value = value;
    }

    @Override
    public final void accept(Object holder) {
        SettingsFragment.applyVpnCheck(value, (VpnCheckHolder) holder);
    }
}
