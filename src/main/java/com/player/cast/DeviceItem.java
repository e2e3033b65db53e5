/*
 * Wraps a device of any type in a fixed reference and leaves its display name and description to
 * subclasses, which the list adapter and the device dialogs read.
 */
package com.player.cast;

public abstract class DeviceItem<Device> {
    private final Device device;

    public DeviceItem(Device device) {
        this.device = device;
    }

    public final Device getDevice() {
        return this.device;
    }

    public abstract String getDescription();

    public abstract String getName();
}
