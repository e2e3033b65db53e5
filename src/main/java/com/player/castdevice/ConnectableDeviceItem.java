/*
 * Adapts a Connect SDK device to a device item: the friendly name becomes the row name and the
 * connected service names become the description.
 */
package com.player.castdevice;

import com.connectsdk.device.ConnectableDevice;
import com.player.cast.DeviceItem;

public final class ConnectableDeviceItem extends DeviceItem<ConnectableDevice> {
    public ConnectableDeviceItem(ConnectableDevice device) {
        super(device);
    }

    @Override
    public String getName() {
        return getDevice().getFriendlyName();
    }

    @Override
    public String getDescription() {
        return getDevice().getConnectedServiceNames();
    }
}
