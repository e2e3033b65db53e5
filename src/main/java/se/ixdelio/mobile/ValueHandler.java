/*
 * Store consumer that casts each value to VpnCheckHolder and passes it, together with the
 * RemoteConfig captured at construction, to the static applyVpn.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.settings.VpnCheckHolder;

public final class ValueHandler implements Store.Consumer {
    private final RemoteConfig source;

    public ValueHandler(RemoteConfig source) {
        this.source = source;
    }

    @Override
    public final void accept(Object value) {
        PopcornApplication.applyVpn(source , (VpnCheckHolder) value);
    }
}
