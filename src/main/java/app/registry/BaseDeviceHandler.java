/*
 * Base for device handlers that keep one DeviceCallback, report no label and describe themselves
 * with a zeroed Service.
 */
package app.registry;

import discovery.rpc.DeviceCallback;
import discovery.rpc.Service;

public abstract class BaseDeviceHandler extends AbstractDefaultHandler implements DeviceCallbackHolder {
    protected DeviceCallback callback;

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public Service getDescription() {
        // A new Service is built on each call, so a caller that changes it does not affect later
        // calls.
        Service service = new Service();
        service.serviceId = 0;
        service.securityLevel = 0;
        service.featureFlags = 0;
        return service;
    }

    public String getLabel() {
        return null;
    }

    public DeviceCallback getCallback() {
        return callback;
    }
}
