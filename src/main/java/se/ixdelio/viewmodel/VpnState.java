/*
 * VPN state: a server address and clients keyed by string in insertion order. isConnected is true
 * when any client reports status 1.
 */
package se.ixdelio.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import se.ixdelio.api.vpn.VpnClient;

public final class VpnState {

    public String serverAddress;

    public final Map<String, VpnClient> clients = new LinkedHashMap<>();

    public boolean isConnected() {
        for (VpnClient client : clients.values()) {
            if (1 == client.getStatus()) {
                return true;
            }
        }
        // reported as disconnected when no client is in status 1
        return false;
    }
}
