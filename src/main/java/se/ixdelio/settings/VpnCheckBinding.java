/*
 * Store of a VpnCheckHolder that loads the saved flag when the store has one, then registers
 * VpnCheckSaver for later changes.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class VpnCheckBinding extends Store<VpnCheckHolder> {

    public VpnCheckBinding(final VpnCheckHolder holder, final VpnCheckStore store) {
        super(holder);
        final Boolean value = store.getVpnCheck();
        if (value != null) {
            update(new VpnCheckLoader(value));
        }
        addObserver(new VpnCheckSaver(store), false);
    }

}
