/*
 * Store consumer for use with update that puts the given VPN client into the state's clients under
 * the client's package name.
 */
package se.ixdelio.base.api;

import se.ixdelio.api.vpn.VpnClient;
import se.ixdelio.arch.Store;
import se.ixdelio.viewmodel.VpnState;

public final class ClientCallback implements Store.Consumer<VpnState> {

    private final VpnClient client;

    public ClientCallback(VpnClient client) {
        this.client = client;
    }

    @Override
    public final void accept(VpnState state) {
        state.clients.put(client.getPackageName(), client);
    }
}
