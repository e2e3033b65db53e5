package platform;

import discovery.rpc.Device;

/**
 * Platform contract that PlatformManager delegates to. It covers service lookup by class, local
 * device identity and package name, and the reset, start and stop lifecycle that
 * PlatformManager.start and stop drive.
 */
public interface PlatformInterface<T extends PlatformHost> {

    <F extends PlatformService> F getService(Class<F> serviceClass);

    Device getLocalDevice(boolean refresh);

    <F extends PlatformService> boolean hasService(Class<F> serviceClass);

    boolean isLocalDevice(Device device);

    String getDeviceName();

    String getPackageName();

    void reset();

    void start();

    void stop();
}
