// Stand-in for Connect SDK (cast devices), which is not served: a device found on the network, with
// its address, names and the names of the services it is connected through. Only the members the
// player's cast dialogs call, plus a constructor.
package com.connectsdk.device;

import java.util.List;

public class ConnectableDevice {
    private final String ipAddress;
    private final String friendlyName;
    private final String modelName;
    private final List<String> serviceNames;
    private boolean connected = true;

    public ConnectableDevice(String ipAddress, String friendlyName, String modelName, List<String> serviceNames) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.serviceNames = serviceNames;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    /** A device can be connected to when it offers at least one service. */
    public boolean isConnectable() {
        return serviceNames != null && !serviceNames.isEmpty();
    }

    /** The service names joined with ", ", or null when disconnected. */
    public String getConnectedServiceNames() {
        return connected && serviceNames != null ? String.join(", ", serviceNames) : null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        // Only clears the flag, which isConnected and getConnectedServiceNames read; Connect SDK's
        // disconnect also disconnects the device's services and notifies its listeners.
        connected = false;
    }
}
