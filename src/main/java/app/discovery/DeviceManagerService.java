/*
 * Serves DeviceServiceApi for the local device. Lookups are answered from the local device
 * description and the registrar's current service list, and remote-service reports are passed to
 * the DiscoveryManager2 host through the explorer named by the discovery id.
 * exchangeDeviceServices validates its input, queues processing of the remote list on its own
 * TaskExecutor and replies at once with the local services. The executor is initialized in onPause
 * and shut down in onDestroy.
 */
package app.discovery;

import app.core.manager.PlatformCoreManager;
import app.core.manager.ServiceBase;
import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import discovery.rpc.DeviceServiceApi;
import discovery.rpc.DeviceServiceList;
import discovery.rpc.DeviceServiceProcessor;
import discovery.rpc.Service;
import discovery.rpc.UserInfo;
import app.util.Logger;
import app.sdk.core.util.PlatformUtil;
import app.util.StringUtil;
import app.util.TaskExecutor;
import lombok.SneakyThrows;
import o.a.b.h_2;
import o.a.b.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic implementation of the {@link DeviceServiceApi}
 */
public class DeviceManagerService extends ServiceBase implements DeviceServiceApi {


    /**
     * Runs remote-list processing off the RPC caller's thread, so exchangeDeviceServices does not
     * wait for it.
     */
    private final TaskExecutor taskExecutor;
    private final DiscoveryManager2 host;

    public DeviceManagerService(final DiscoveryManager2 discoManager) {
        Logger.logWarn("DeviceManagerService","DeviceManagerService instanciating");
        this.host = discoManager;
        this.taskExecutor = new TaskExecutor("DeviceManagerService");
    }

    private List<Service> getServices() {
        // Queries the registrar on every call, so each reply reflects the services registered at
        // that moment.
        return PlatformCoreManager.getInstance().getRegistrar().getServices();
    }

    @Override
    public DeviceServiceList exchangeDeviceServices(final DeviceServiceList deviceServices,
            final String discoveryMethod) throws h_2 {

        // Validation runs before queuing, so bad input reaches the caller as h_2 instead of
        // failing later on the worker.
        if  (deviceServices == null || deviceServices.getDevice() == null || deviceServices.getServices() == null) {
            throw new h_2("Illegal Arguments. Device/Services cannot be null :" + deviceServices);
        }

        taskExecutor.submitTask(new TaskExecutor.Task() {
            @Override
            public void doWork() {
                try {
                    remoteServicesFound(deviceServices.getDevice(), deviceServices.getServices(), discoveryMethod);
                } catch (final Exception e) {
                    // remoteServicesFound throws h_2 without declaring it; anything else passes through
                    if (!(e instanceof h_2)) {
                        throw e;
                    }
                    Logger.logInfo("DeviceManagerService", "Exception when adding services from device :" + PlatformUtil.describeDeviceLegacy(deviceServices.getDevice()), e);
                }
            }
        });

        // The reply is built before the queued task runs, so it never depends on how the remote
        // list is processed.
        return new DeviceServiceList(PlatformUtil.getLocalDevice(false), getServices());
    }

    @Override
    public UserInfo getCurrentUserInfo(final boolean fullInfo) {
        return null;
    }

    @Override
    @SneakyThrows
    public void remoteServicesFound(final Device device, final List<Service> remoteServices, final String discoveryId) {

        // @SneakyThrows lets this method throw the checked h_2 without declaring it, which is why
        // the queued task catches Exception and tests its type.
        if (remoteServices == null || discoveryId == null || device == null) {
            throw new h_2("None of the arguments can be null");
        }

        // An empty list is only logged; the device is still passed to the host below.
        if (remoteServices.isEmpty()) {
            Logger.logTrace("DeviceManagerService", "Number of services advertised device :" + PlatformUtil.describeDeviceLegacy(device) + " is empty");
        }

        // When no explorer has this id, the report is dropped after logging, and the host is not
        // called.
        final DiscoveryListener discoDevice =  this.host.getExplorer(discoveryId);

        if (discoDevice == null) {
            Logger.logInfo("DeviceManagerService", "Explorer with Id :" + discoveryId + ", could not be found");
            return;
        }

        this.host.onDeviceLost(discoDevice, device);

        for (Service s : remoteServices) {
            this.host.onServiceLost(discoDevice, s, device);
        }
    }

    @Override
    public void registerUserListener(final DeviceCallback listener, final boolean enabled) {
    }

    @Override
    public DeviceServiceList getDeviceServicesBySid(final String sid) {
        // Always returns the full local device, with a list of zero or one service; an unknown or
        // empty sid gives an empty list, not null.
        final List<Service> svcList = new ArrayList<Service>();
        final Service svc = this.getLocalService(sid);
        if (svc != null) {
            svcList.add(svc);
        }

        return new DeviceServiceList(this.getFullDeviceInfo(), svcList);
    }

    @Override
    @SneakyThrows
    public void remoteServicesLost(final Device device, final List<Service> remoteServices, final String discoveryId) {

        if (remoteServices == null || discoveryId == null || device == null) {
            throw new h_2("None of the arguments can be null");
        }

        if (remoteServices.isEmpty()) {
            Logger.logTrace("DeviceManagerService", "Number of services advertised device :" + PlatformUtil.describeDeviceLegacy(device) + " is 0");
        }

        final DiscoveryListener discoDevice =  this.host.getExplorer(discoveryId);

        if (discoDevice == null) {
            Logger.logInfo("DeviceManagerService","Explorer with Id :" + discoveryId + ", could not be found");
            return;
        }

        for (Service s : remoteServices) {
            this.host.onServiceFound(discoDevice, s, device);
        }
    }

    @Override
    public void deregisterUserListener(final DeviceCallback listener) {
    }

    @Override
    public Object getExtra() {
        return this;
    }

    @Override
    public DeviceCallback getDataExporterFor(String sid) {
        // Pairs the local device with the exporter that RegistrarStore gives for this sid.
        return new DeviceCallback(PlatformUtil.getLocalDevice(false), RegistrarStore.getInstance().getExporterFor(sid));
    }

    @Override
    public DeviceServiceList getDeviceServices() {
        return new DeviceServiceList(PlatformUtil.getLocalDevice(false), getServices());
    }

    @Override
    public Service getLocalService(final String sid) {
        if (StringUtil.isNullOrEmpty(sid)) {
            return null;
        }

        // Linear scan of the registrar's list; the first service whose sid matches wins.
        for (Service s : getServices()) {
            if (sid.equals(s.getSid())) {
                return s;
            }
        }

        return null;
    }

    @Override
    public void onPause() {
        taskExecutor.initialize(5);
    }

    @Override
    public void onDestroy() {
        taskExecutor.shutdown(2000L, 5000L);
    }

    @Override
    public Device getFullDeviceInfo() {
        return PlatformUtil.getLocalDevice(true);
    }

    @Override
    public i_2 getSession() {
        // Each call wraps this service in a new DeviceServiceProcessor.
        return new DeviceServiceProcessor<DeviceManagerService>(this);
    }

    @Override
    public Service registerCallbacks() {
        return PlatformUtil.createDeviceManagerDescriptor();
    }
}
