/*
 * Consumer that copies its Boolean into value and marks set true, so VpnCheckSaver writes the
 * value instead of null.
 */
package se.ixdelio.settings;

import se.ixdelio.arch.Store;

public final class VpnCheckLoader implements Store.Consumer {

    private final Boolean value;

    public VpnCheckLoader(final Boolean value) {
        this.value = value;
    }

    @Override
    public final void accept(final Object data) {
        final VpnCheckHolder holder = (VpnCheckHolder) data;
        holder.value = value;
        holder.set = true;
    }

}
