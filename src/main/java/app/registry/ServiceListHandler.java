/*
 * A DeviceHandler that is handed a DeviceService and a list of strings by onServicesChanged.
 */
package app.registry;

import discovery.rpc.DeviceService;

import java.util.List;

public interface ServiceListHandler extends DeviceHandler {
    void onServicesChanged(DeviceService deviceService, List<String> list);
}
