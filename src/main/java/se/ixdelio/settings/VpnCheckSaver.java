/*
 * Observer that saves value only while set is true and passes null otherwise, which
 * SharedPreferencesSettings treats as removing the key.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class VpnCheckSaver implements Store.Observer {

    private final VpnCheckStore store;

    public VpnCheckSaver(final VpnCheckStore store) {
        this.store = store;
    }

    @Override
    public final void onChanged(final Object data) {
        final VpnCheckHolder holder = (VpnCheckHolder) data;
        store.setVpnCheck(holder.set ? holder.value : null);
    }

}
