package app.discovery.listener;

import platform.PlatformService;
import discovery.rpc.Device;

/**
 * Service interface through which a listener decides whether a device, or one of its channels,
 * should be checked, and is told when a device has been lost.
 */
public interface DeviceDiscoveryListener extends PlatformService {

    /**
     * Determines whether or not the given device should be verified.
     *
     * @param device	The device under consideration
     * @return	whether or not the given device should be verified
     */
    public boolean shouldVerifyDevice(Device device);

    /**
     * Determines whether or not the given device should be verified after the given delay.
     *
     * @param device	The device under consideration
     * @param delay	The delay to apply
     * @return	whether or not the device should be verified
     */
    public boolean shouldVerifyDeviceAfter(Device device, long delay);

    /**
     * Determines whether or not the given device should be verified on the given channel.
     *
     * @param id	The ID of the channel
     * @param device	The device under consideration
     * @return	whether or not the device should be verified on the given channel
     */
    public boolean shouldVerifyChannel(String id, Device device);

    /**
     * Signals that the given device has been lost.
     *
     * @param device	The lost device.
     */
    public void onDeviceLost(Device device);
}
