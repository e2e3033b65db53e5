/*
 * A DeviceHandler that also stores and returns one DeviceCallback and has a label.
 */
package app.registry;

import discovery.rpc.DeviceCallback;

public interface DeviceCallbackHolder extends DeviceHandler {
    void setCallback(DeviceCallback deviceCallback);

    String getLabel();

    DeviceCallback getCallback();
}
