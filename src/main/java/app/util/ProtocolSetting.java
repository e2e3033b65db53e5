/*
 * Records a protocol name and its device through setters inherited from BaseFault.
 */
package app.util;

import discovery.rpc.Device;
import discovery.rpc.BaseFault;

public class ProtocolSetting extends BaseFault {

    public ProtocolSetting(String protocolName, Device device) {
        setName(protocolName);
        setDevice(device);
    }
}
