/*
 * Keeps the local registry of discovery services and devices and passes explorer events to
 * registered callback listeners and to the DiscoveryService announcer. Services come in as
 * startable descriptions through addDescribedServices and become live entries in
 * registeredServices when the owning app calls replaceService, or are registered directly through
 * registerDevice and registerLocalService. The DiscoveryStore holds what is published, while
 * systemServices reserves names. startAndWait and replaceService meet on the monitor of each
 * ServiceDescribed: the first waits on it and the second calls notifyAll after registering.
 * Announcements queued on the single-thread executor only reach the DiscoveryManager2 while
 * onPause has set announcing and onDestroy has not cleared it.
 */
package app.discovery;

import app.core.manager.PlatformCoreManager;
import app.core.manager.ServiceBase;
import app.registry.MultiServiceServer;
import app.transport.CacheTransport;
import app.transport.HeaderTransport;
import app.transport.InternalChannelFactory;
import app.transport.TransportManager;
import app.util.DefaultFilter;
import app.util.FlagUtils;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.StringUtil;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.AccessLevel;
import discovery.rpc.BaseFault;
import discovery.rpc.ConnectionInfo;
import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import discovery.rpc.DeviceService;
import discovery.rpc.DeviceServiceList;
import discovery.rpc.DiscoveryNotifications;
import discovery.rpc.RegistrarCallback;
import discovery.rpc.Route;
import discovery.rpc.Service;
import discovery.rpc.ServiceDispatcher;
import platform.PlatformManager;
import i.a.a.f.account.TokenValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RegistrarService extends ServiceBase implements DeviceService, DeviceEventListener {
    /**
     * Descriptions keyed by sid, filled by addStartableServices and read by startAndWait,
     * replaceService (through isPending) and resolveAddress. Each value also serves as the monitor
     * that startAndWait waits on.
     */
    Map<String, ServiceDescribed> startableServices;
    /**
     * Sids put here by registerLocalService. validateRegistration rejects these names, and
     * refreshService refuses to remove them.
     */
    Map<String, Service> systemServices;
    /**
     * Keyed by service id in addDiscoveryRecords, so a later record with the same id replaces the
     * earlier one.
     */
    private Map<String, DescribedLifecycle> discoveryRecords;
    /**
     * Live entries keyed by sid. startAndWait treats the presence of a key as proof that a
     * launched service has registered.
     */
    Map<String, ServiceEntry> registeredServices;
    /**
     * A plain HashSet, so every read and write below happens inside
     * synchronized(startingServices). It stops a second startAndWait caller from starting the same
     * service again.
     */
    private Set<String> startingServices;
    /**
     * Single-threaded, so the announce tasks queued by refreshOnEmpty run one at a time, in
     * submission order.
     */
    private ExecutorService executor;
    private CallbackConnectionCache callbacks;
    /**
     * lastDevice and generation are used only by findDeviceInfo to count changes of the local
     * device.
     */
    private Device lastDevice;
    private int generation;

    /**
     * Set by onPause and cleared by onDestroy. While it is false, announce skips pushUpdate.
     */
    private boolean announcing;
    /**
     * Replaced in initialize by the object the constructor passes, which is this same instance.
     */
    private ServiceChangeBuffer announcePolicy = new ServiceChangeBuffer();

    private DiscoveryStore registry = new DiscoveryStore();

    private DiscoveryService announcer;
    private DiscoveryManager2 explorerManager;

    /**
     * Route keys checked by shouldNotifyName. settingsNames is used for settings listeners and
     * networkNames for restricted sids, and both sets contain "inet".
     */
    private static final Set<String> settingsNames = new HashSet<String>();
    private static final Set<String> networkNames = new HashSet<String>();

    static {
        initSystemService();
        initCloudNames();
        initTransportNames();
    }

    private static void initTransportNames() {
        settingsNames.add("inet");
        settingsNames.add("wfd");
    }

    private static void initCloudNames() {
        networkNames.add("inet");
        networkNames.add("cloud");
    }

    private static Service systemService;
    private static Service callbackService;
    /**
     * Passed to every invokeCallback, invokeCallbacks and addCallback call, and its monitor
     * serializes nextSequence.
     */
    private static RegistrarCallback.Key.Token callbackLock = new RegistrarCallback.Key.Token();

    private static void initSystemService() {
        systemService = CymeRenUtil.createRegistrarDescriptor();
        callbackService = new Service();
        callbackService.accessLevel = AccessLevel.CALLBACK.getValue();
        callbackService.version = 1;
    }

    /**
     * Volatile, but it is incremented only while holding callbackLock, so two callers never
     * receive the same value.
     */
    private static volatile long sequence = 0;

    /**
     * Deep-copies the static template so each callback service gets its own sid, security and
     * flags. With sequence 3 and serviceName "foo" the sid is "wlink_cb_3_foo"; with a null or
     * empty name it is "wlink_cb_3".
     */
    private Service createCallbackService(final String serviceName, int localSif, short capabilities) {
        Service s = callbackService.deepCopy();
        String name = "wlink_cb_" + nextSequence() + (StringUtil.isNullOrEmpty(serviceName) ? "" : "_" + serviceName);
        s.setSid(name);
        s.setSecurity(localSif);
        s.setFlags(capabilities);
        return s;
    }

    /**
     * Builds the explorer manager first, because initialize stores the reference it is given. The
     * other two arguments are the field objects already created.
     */
    public RegistrarService() {
        explorerManager = new DiscoveryManager2(this, this);
        initialize(registry, explorerManager, announcePolicy);
        generation = 0;
        lastDevice = null;
    }

    /**
     * Looks only at services of the local device. On a miss it returns a new Service whose sid is
     * "SERVICE_UNKNOWN", and that Service is not put in the registry.
     */
    public Service serviceOrUnknown(String serviceId) {
        Service service = registry.getService(CymeRenUtil.getLocalUuid(), serviceId);
        if (service == null) {
            service = new Service();
            service.sid = "SERVICE_UNKNOWN";
        }
        return service;
    }

    /**
     * local is computed by containsLocalDevice at registration. getServiceProxy uses local and
     * explorers to pick a channel, and resolveAddress returns appId.
     */
    static class ServiceEntry {

        public ServiceEntry(Service service, List<String> explorers, boolean local, String appId) {
            super();
            this.service = service;
            this.explorers = explorers;
            this.local = local;
            this.appId = appId;
        }

        Service service;
        List<String> explorers;
        boolean local;
        String appId;
    }

    /**
     * getCallbackInterfaces is called here during construction, so an override must not depend on
     * subclass state. The maps that several threads read are ConcurrentHashMaps; startingServices
     * is guarded by its own lock instead.
     */
    private void initialize(DiscoveryStore serviceRegistry, DiscoveryManager2 connectivity,
            ServiceChangeBuffer policy) {
        startableServices = new ConcurrentHashMap<String, ServiceDescribed>();
        discoveryRecords = new ConcurrentHashMap<String, DescribedLifecycle>();
        systemServices = new ConcurrentHashMap<String, Service>();
        registeredServices = new ConcurrentHashMap<String, ServiceEntry>();
        startingServices = new HashSet<String>();
        callbacks = new CallbackConnectionCache(getCallbackInterfaces());

        this.announcer = new DiscoveryService(this, callbacks);

        this.executor = Executors.newSingleThreadExecutor();

        this.announcing = false;
        this.registry = serviceRegistry;
        this.explorerManager = connectivity;
        this.announcePolicy = policy;
    }

    /**
     * Acts only when the device has routes, the sid equals the device manager id and the explorer
     * reports exporters. It then removes the route of each exporter, by key, from the map returned
     * by getRoutes.
     */
    private void removeServiceFromDevice(Device newDevice, String sid, DiscoveryListener explorer) {
        if (newDevice.getRoutesSize() == 0) {
            return;
        }
        if (!CymeRenUtil.getDeviceManagerId().equals(sid)) {
            return;
        }
        String[] exporters = explorer.getExporters();
        if (exporters == null) {
            return;
        }
        Map<String, Route> out = newDevice.getRoutes();
        for (String e : exporters) {
            out.remove(e);
        }
    }

    /**
     * Unlike invokeCallback, each registered callback passes through shouldNotify with the device
     * id and sid first. Skipped callbacks are only traced.
     */
    private synchronized <N, T extends o.a.b.l_2> void invokeCallbacks(Class<?> listenerType,
            o.a.b.m_2<T> callback, ServiceConnector.Callback<N> command, String deviceId,
            String sid) {
        Set<DeviceCallback> toCall = callbacks.getCallbacks(listenerType);
        for (DeviceCallback cb : toCall) {
            if (shouldNotify(cb, deviceId, sid)) {
                callbacks.invokeCallback(cb, command);
            } else {
                Logger.logTrace("RegistrarService", "Registrar callback skipped, callback="
                        + CymeRenUtil.describeDeviceCallback(cb) + " for device :" + deviceId);
            }
        }
    }

    /**
     * @param explorers
     *            the explorers that reported this Service
     * @param service
     *            the service being registered
     */
    private void registerService(List<String> explorers, Service service, String appId) {
        Logger.logWarn("RegistrarService", String.format("Registering service %s from package %s",
                service.getSid(), appId));
        registeredServices.put(service.getSid(),
                new ServiceEntry(service, explorers, containsLocalDevice(explorers), appId));
    }

    /**
     * Compares the caller's app id (from the current transport, or else the platform's) with the
     * description's. A null caller id counts as not local.
     */
    private boolean isLocalService(ServiceDescribed description) {
        String appId = getCurrentAppId();
        return appId != null && appId.equals(description.getAppId());
    }

    /**
     * Helper to decide whether to notify a callback.
     */
    private boolean shouldNotify(DeviceCallback cb, String deviceId, String service) {
        if (isSettingsListener(cb)) {
            return shouldNotifyName(deviceId, settingsNames);
        } else if (isRestrictedService(service)) {
            return shouldNotifyName(deviceId, networkNames);
        } else {
            return true;
        }
    }

    /**
     * Only services with the INTERNAL access flag need an allowed package; all others pass.
     */
    private boolean isAuthorized(ServiceDescribed sd) {
        Service s = sd.getDescription();

        // Internal services need an access check for the owning package
        if (isInternalService(s)) {
            return checkAccess(sd.getAppId());
        }

        return true;
    }

    /**
     * Returns early when the device or the service is null. Otherwise it logs the perf phase and
     * notifies every RegistrarCallback listener without the per-device filter that removals use.
     */
    private void invokeServiceAdded(final Device localDevice, final Service description,
            final String explorerId) {
        if (localDevice == null || description == null) {
            Logger.logInfo("RegistrarService", "Invalid service input for invokeServiceAddedCallback. localDevice: "
                    + ((localDevice == null) ? "nullDevice" : localDevice.uuid)
                    + ", description : "
                    + ((description == null) ? "nullDescription" : description.sid));
            return;
        }

        Logger.logPhase("RegistrarService", "RegistrarCallBack_ServiceAdded", "Perf Logging",
                Logger.LogHandler.LogPhase.START);
        Logger.logWarn("RegistrarService", "Invoking service added callback on device="
                + CymeRenUtil.describeDevice(localDevice) + ", service=" + description.getSid()
                + ", explorer=" + explorerId);
        invokeCallback(RegistrarCallback.class, callbackLock,
                new ServiceConnector.Callback<RegistrarCallback.Listener>() {
                    @Override
                    public void accept(RegistrarCallback.Listener listener) throws o.a.b.h_2 {
                        listener.serviceAdded(localDevice, description, explorerId);
                    }
                });
    }

    /**
     * Records with the same service id overwrite earlier ones in the map.
     */
    private void addDiscoveryRecords(List<? extends DescribedLifecycle> records) {
        for (DescribedLifecycle record : records) {
            this.discoveryRecords.put(record.getServiceId(), record);
        }
    }

    /**
     * Hands announce to the executor, so the caller neither waits for this object's monitor nor
     * runs pushUpdate on its own thread.
     */
    private void refreshOnEmpty(final boolean initiate) {
        executor.execute(new TaskExecutor.Task() {
            @Override
            protected void doWork() {
                announce(initiate);
            }
        });
    }

    /**
     * Returns only the services that are new or changed. For example, a sid already registered
     * with a description that is sameAs the incoming one is logged and left out of the result, so
     * it causes no announcement.
     */
    private List<Service> addStartableServices(List<? extends ServiceDescribed> described) {
        List<Service> result = new ArrayList<Service>();
        for (ServiceDescribed desc : described) {
            Service s = desc.getDescription();
            String sid = s.getSid();

            // Unauthorized descriptions are neither stored nor published.
            if (!isAuthorized(desc)) {
                Logger.logDebug("RegistrarService", String.format(
                        "Ignoring invalid service %s from package %s", sid, desc.getAppId()));
                continue;
            }

            ServiceEntry registered = registeredServices.get(sid);
            if (registered == null || !registered.service.sameAs(s)) {
                Logger.logWarn("RegistrarService",
                        String.format(
                                "Adding startable service %s from package %s",
                                sid, desc.getAppId()));
                // The description is stored before publishing, so isPending and startAndWait can
                // find it once it is visible in the registry.
                startableServices.put(sid, desc);
                publishService(s);
                result.add(s);
            } else {
                Logger.logTrace("RegistrarService", "Re-installing with no change, ignore, sid="
                        + sid);
            }
        }

        return result;
    }

    /**
     * The guard checks the device and the explorer id. Listeners are filtered through
     * invokeCallbacks using the device uuid and the sid.
     */
    private void invokeServiceRemoved(final Device device, final Service description,
            final String explorerId) {
        if (device == null || explorerId == null) {
            Logger.logInfo("RegistrarService", "Invalid service input for invokeServiceRemovedCallback. device: "
                    + ((device == null) ? "nullDevice" : device.uuid)
                    + ", description : "
                    + ((description == null) ? "nullDescription" : description.sid));
            return;
        }

        Logger.logPhase("RegistrarService", "RegistrarCallBack_ServiceRemoved", "Perf Logging",
                Logger.LogHandler.LogPhase.START);
        Logger.logWarn("RegistrarService", "Invoking service removed callback on device="
                + CymeRenUtil.describeDevice(device) + ", service=" + description.getSid()
                + ",explorer=" + explorerId);
        invokeCallbacks(RegistrarCallback.class, callbackLock,
                new ServiceConnector.Callback<RegistrarCallback.Listener>() {
                    @Override
                    public void accept(RegistrarCallback.Listener listener) throws o.a.b.h_2 {
                        listener.serviceRemoved(device, description, explorerId);
                    }
                }, device.getUuid(), description.getSid());
    }

    /**
     * Published under the local device obtained with getLocalDevice(false).
     */
    private void publishService(Service service) {
        this.registry.addService(service,
                CymeRenUtil.getLocalDevice(false));
    }

    private boolean isPending(Service s) {
        return this.startableServices.containsKey(s.getSid());
    }

    /**
     * Compares each explorer id with the platform id, stopping at the first match.
     */
    private boolean containsLocalDevice(List<String> explorers) {
        String localId = PlatformManager.peekInstance().getPlatformId();
        for (String e : explorers) {
            if (e.equals(localId)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSystemService(Service s) {
        return this.systemServices.containsKey(s.getSid());
    }

    /**
     * True only when the callback's service sid is non-empty and contains the fixed settings
     * marker substring. A null callback or service gives false.
     */
    boolean isSettingsListener(DeviceCallback cb) {
        if (cb == null) {
            return false;
        }
        Service s = cb.getCallbackService();
        if (s != null) {
            String desc = s.getSid();
            return !StringUtil.isNullOrEmpty(desc)
                    && desc.contains("com.amazon.whisperplay.cds.settings");
        } else {
            return false;
        }
    }

    /**
     * A plain prefix test on the sid, so desc must not be null.
     */
    boolean isRestrictedService(String desc) {
        return desc.startsWith("amzn.aiv");
    }

    /**
     * Notifies when the latest device cannot be found or has no routes. Otherwise it suppresses
     * the notification if any route key is in names. For example, a device with routes keyed
     * "inet" and "x" is suppressed for both sets, because both contain "inet".
     */
    boolean shouldNotifyName(String deviceId, Set<String> names) {
        Device latest;
        try {
            // the lookup may throw h_2 without declaring it
            if (false) {
                throw (o.a.b.h_2) null;
            }
            latest = explorerManager.getLatestDevice(deviceId);
        } catch (o.a.b.h_2 e) {
            Logger.logDebug("RegistrarService", "Exception when attempting to get the latest device and invoke hacked callback :" + e.getMessage());
            latest = null;
        }

        if (latest == null || latest.getRoutesSize() == 0) {
            return true;
        }

        Map<String, Route> reportedBy = latest.getRoutes();
        for (String client : reportedBy.keySet()) {
            if (names.contains(client)) {
                // skip notification - name is taken
                return false;
            }
        }

        return true;
    }

    private boolean isInternalService(Service s) {
        return FlagUtils.hasFlag(s.getAccessLevel(), AccessLevel.INTERNAL);
    }

    /**
     * Shortens the service's appData with truncateAppData before a non-pending service is
     * registered.
     */
    private void stampService(Service s) {
        s.appData = CymeRenUtil.truncateAppData(s.appData, "RegistrarService");
    }

    /**
     * The null check comes first so the later checks can call getSid. A system sid and a
     * callback-style sid are both rejected, each with the sid in the message.
     */
    private void validateRegistration(Service s) throws o.a.b.h_2 {
        if (s == null) {
            throw new o.a.b.h_2("Cannot register null service description");
        }

        if (isSystemService(s)) {
            throw new o.a.b.h_2("Cannot register taken system service names. Service name :"
                    + s.getSid());
        }
        if (!CymeRenUtil.isNonCallbackService(s)) {
            throw new o.a.b.h_2(
                    "Cannot register service with callback name. Service name :" + s.getSid());
        }

    }

    /**
     * Matches by substring, so name "abc" removes every registered sid that contains "abc".
     * Removing during iteration is allowed by the ConcurrentHashMap key view.
     */
    private void cleanupCallbacks(String name) {
        for (String service : registeredServices.keySet()) {
            if (service.contains(name)) {
                Logger.logTrace("RegistrarService", "Cleaning up callback with id :" + service);
                removeRegisteredService(service);
            }
        }
    }

    /**
     * When no TokenValidator feature is present, access is denied.
     */
    private boolean checkAccess(String packageName) {
        TokenValidator validator = PlatformCoreManager.peekInstance().getFeature(
                TokenValidator.class);
        if (validator != null) {
            return validator.isAllowed(packageName);
        }
        return false;
    }

    private void unregisterFromRegistry(String serviceId) {
        this.registry.removeService(CymeRenUtil.getLocalUuid(), serviceId);
    }

    private static long nextSequence() {
        synchronized (callbackLock) {
            return sequence++;
        }
    }

    /**
     * Prefers the app id of the transport serving the current call. Outside such a call it falls
     * back to the platform's own app id.
     */
    private String getCurrentAppId() {
        o.a.b.p.e t = MultiServiceServer.getCurrentTransport();
        if (t != null) {
            return t.f();
        }
        return PlatformCoreManager.peekInstance().getAppId();
    }

    /**
     * Creates a uniquely named callback service, registers it with the given explorer as its only
     * explorer, and publishes it on the local device. The returned DeviceCallback pairs the local
     * device with that service and records the explorer id.
     */
    @Override
    public DeviceCallback registerDevice(final String clientId, String explorerId,
            int sif, short flags) {
        List<String> exporters = new ArrayList<String>();
        exporters.add(explorerId);
        Service callbackService = createCallbackService(clientId, sif, flags);
        registerService(exporters, callbackService, getCurrentAppId());
        publishService(callbackService);
        DeviceCallback result = new DeviceCallback(CymeRenUtil.getLocalDevice(true),
                callbackService);

        result.setExplorerId(explorerId);

        return result;
    }

    @Override
    public List<Service> getServicesOfDevice(Device device) {
        // Fetches the registry's services for the device uuid and passes them, with the device, to
        // servicesForDevice.
        return DiscoveryStore.servicesForDevice(this.registry.getServices(device.getUuid()), device);
    }

    /**
     * Returns at most one service: the one with the filter's sid on the filter's device. A miss
     * gives an empty list; a missing device throws.
     */
    @Override
    public List<Service> getServicesByFilter(BaseFault filter) throws o.a.b.h_2 {
        Device device = filter.getDevice();
        if (device == null) {
            throw new o.a.b.h_2("Device cannot be null");
        }
        ArrayList<Service> results = new ArrayList<Service>(1);
        String deviceId = device.getUuid();
        Service s = this.registry.getService(deviceId, filter.getSid());
        if (s != null) {
            results.add(s);
        } else {
            Logger.logTrace("RegistrarService",
                    "service can't be found on device=" + deviceId + ", sid=" + filter.getSid());
        }
        return results;
    }

    /**
     * Returns null for an unregistered sid. A local entry first tries the factory of the
     * platform's own id, and otherwise the factories of the entry's explorers.
     */
    public o.a.b.p.e getServiceProxy(String sid, int timeoutMillis) {
        ServiceEntry entry = registeredServices.get(sid);
        if (entry == null) {
            Logger.logInfo("RegistrarService", "Service Id is not registered :" + sid);
            return null;
        }

        InternalChannelFactory channel = null;
        if (entry.local) {
            String deviceId = PlatformManager.peekInstance().getPlatformId();
            channel = TransportManager.getInstance().getInternalFactoryFor(deviceId);
            if (channel == null) {
                channel = null ;
            }
        }

        if (channel == null) {
            for (String source : entry.explorers) {
                channel = TransportManager.getInstance().getInternalFactoryFor(source);
            }
        }

        Logger.logTrace("RegistrarService", "Obtained internal channel :" + ((channel != null) ? channel.getName() : "null"));

        // The capability bit in the service's security value decides between a remote and a normal
        // transport. The same flag is passed on to the HeaderTransport below.
        boolean isRemote = CymeRenUtil.hasCapabilityF(entry.service.security);
        o.a.b.p.e t = (channel != null) ? (isRemote ? channel.openRemoteTransport(sid, 0)
                : channel.openTransport(sid, 0))
                : null;
        // A null or CacheTransport result is returned as it is. Any other transport is wrapped in
        // a HeaderTransport carrying the sid, friendly name and version.
        return (t == null || t instanceof CacheTransport) ? t : new HeaderTransport(t, null, sid,
                entry.service.friendlyName, entry.service.version, null, null, null, null, true, null, null, null,
                null, true, isRemote, null, 0, null, null, null);
    }

    @Override
    public void reset() {
        explorerManager.refresh();
    }

    /**
     * Every registered RegistrarCallback listener is told, without the device filter.
     */
    @Override
    public void onExplorerStarted(final DiscoveryListener explorer) {
        invokeCallback(RegistrarCallback.class, callbackLock,
                new ServiceConnector.Callback<RegistrarCallback.Listener>() {
                    @Override
                    public void accept(RegistrarCallback.Listener listener) {
                        listener.explorerStarted(explorer.getExplorerId());
                    }
                });
    }

    /**
     * The announcer is told the search finished before listeners hear that the explorer stopped.
     */
    @Override
    public void onExplorerStopped(final DiscoveryListener explorer) {
        this.announcer.searchComplete(explorer.getExplorerId());
        invokeCallback(RegistrarCallback.class, callbackLock,
                new ServiceConnector.Callback<RegistrarCallback.Listener>() {
                    @Override
                    public void accept(RegistrarCallback.Listener listener) throws o.a.b.h_2 {
                        listener.explorerStopped(explorer.getExplorerId());
                    }
                });
    }

    @Override
    public void onDeviceFound(final DiscoveryListener explorer, final Device newDevice) {}

    /**
     * Logs which of the three arguments were null and returns. Otherwise it strips the explorer's
     * routes from the device, notifies the filtered removal listeners and then tells the
     * announcer, in that order.
     */
    @Override
    public void onServiceFound(final DiscoveryListener explorer, Service s,
            final Device device) {
        if (explorer == null || s == null || device == null) {
            StringBuffer error = new StringBuffer();
            if (explorer == null)
                error.append(" Explorer");

            if (s == null)
                error.append(" Description");

            if (device == null)
                error.append(" Device");

            Logger.logInfo("RegistrarService", "Illegal arguments to serviceLost:" + error.toString());
            return;
        }
        removeServiceFromDevice(device, s.getSid(), explorer);
        invokeServiceRemoved(device, s, explorer.getExplorerId());
        this.announcer.serviceRemoved(device, s, explorer.getExplorerId());
    }

    /**
     * Listeners and the announcer hear of the service only if canAccess allows it, given whether
     * the device is the local one.
     */
    @Override
    public void onServiceAdded(DiscoveryListener explorer, Service s, Device device) {
        if (CymeRenUtil.canAccess(s, CymeRenUtil.isLocalDevice(device))) {
            invokeServiceAdded(device, s, explorer.getExplorerId());
            this.announcer.serviceAdded(device, s, explorer.getExplorerId());
        } else {
            Logger.logTrace("RegistrarService", "Service :" + s + ": from device :"
                    + CymeRenUtil.describeDevice(device)
                    + " to be accessed from this device. Skipping serviceAdded callback");
        }
    }

    /**
     * Returns false for every device and explorer.
     */
    @Override
    public boolean onDeviceLost(DiscoveryListener explorer, Device device) {
        return false;
    }

    @Override
    public synchronized void onReset() {
    }

    public void processConnection(Device calling, String explorerId) {
        explorerManager.processConnection(calling, explorerId);
    }

    @Override
    public void addRegistration(DeviceCallback registration) {
        removeCallback(RegistrarCallback.class, registration);
    }

    @Override
    public void updateRegistration(DeviceCallback registration) {
        addCallback(RegistrarCallback.class, registration);
    }

    /**
     * An IllegalArgumentException from the cache is logged and swallowed, so a rejected
     * registration is just not added.
     */
    protected void addCallback(Class<?> listenerType, DeviceCallback registration) {
        try {
            this.callbacks.addCallback(registration, callbackLock, listenerType);
        } catch (IllegalArgumentException ia) {
            Logger.logDebug("RegistrarService",
                    "Illegal add listener argument: "
                            + CymeRenUtil.describeDeviceCallback(registration)
                            + " Reason:" + ia.getMessage());
            return;
        }
    }

    protected void removeCallback(Class<?> listenerType, DeviceCallback registration) {
        try {
            this.callbacks.removeCallback(registration);
        } catch (IllegalArgumentException ia) {
            Logger.logDebug("RegistrarService",
                    "Illegal remove listener argument: "
                            + CymeRenUtil.describeDeviceCallback(registration)
                            + " Reason:" + ia.getMessage());
        }
    }

    /**
     * Invokes every callback registered for the type, with no filtering. Being synchronized on
     * this, it shares the monitor with invokeCallbacks, announce, replaceService and the lifecycle
     * methods.
     */
    protected synchronized <N, T extends o.a.b.l_2> void invokeCallback(Class<?> listenerType,
            o.a.b.m_2<T> callback, ServiceConnector.Callback<N> command) {
        Set<DeviceCallback> cbSet = this.callbacks.getCallbacks(listenerType);
        Logger.logTrace("RegistrarService", "Invoke callback, number of callbacks=" + cbSet.size());
        for (DeviceCallback cb : cbSet) {
            callbacks.invokeCallback(cb, command);
        }
    }

    /**
     * Removes both the registered entry and the registry record under the callback service's sid.
     */
    @Override
    public void removeRegistration(DeviceCallback registration) {
        removeRegisteredService(registration.callbackService.sid);
    }

    @Override
    protected Class<?>[] getCallbackInterfaces() {
        Class<?>[] interfaces = { RegistrarCallback.class,
                DiscoveryNotifications.class };
        return interfaces;
    }

    /**
     * Turns announcing on before starting the explorers, so updates queued from then on are
     * pushed.
     */
    @Override
    public synchronized void onPause() {
        this.announcing = true;
        this.explorerManager.start();
    }

    /**
     * Clears live entries, pending changes and callbacks. startableServices, systemServices and
     * discoveryRecords stay as they are.
     */
    @Override
    public synchronized void onDestroy() {
        Logger.logWarn("RegistrarService", "Stopping Register Service");
        this.announcing = false;
        registeredServices.clear();
        announcePolicy.reset();
        this.callbacks.clear();
    }

    public void stopDiscovery() {
        Logger.logTrace("RegistrarService", "stop discovery");
        explorerManager.stopExplorers(false);
    }

    protected void removeCallbacksForApp(String appId) {
        Logger.logWarn("RegistrarService", "Removing all callbacks for app=" + appId);
        this.callbacks.removeCallbacksFor(appId);
    }

    /**
     * Returns the shared static registrar descriptor built in the static block, not a copy.
     */
    @Override
    public Service registerCallbacks() {
        return systemService;
    }

    @Override
    public Object getExtra() {
        return this;
    }

    @Override
    public o.a.b.i_2 getSession() {
        return new ServiceDispatcher<RegistrarService>(this);
    }

    /**
     * While announcing is false the request is only traced. searchAll is passed straight to
     * pushUpdate.
     */
    public synchronized void announce(boolean searchAll) {
        Logger.logTrace("RegistrarService", "announce discovery records: started="
                + this.announcing + ",force=" + searchAll);
        if (this.announcing) {
            this.explorerManager.pushUpdate(searchAll);
        }
    }

    /**
     * Unknown names return after logging, unless they are system or callback names. System and
     * callback names that are startable are only logged as bad sids. Other names lead to a launch
     * followed by a bounded wait for the service to register.
     */
    public void startAndWait(String name, long timeout) throws InterruptedException, o.a.b.p.f {
        ServiceDescribed started = this.startableServices.get(name);
        boolean isSystem = this.systemServices.containsKey(name);
        if (started == null) {
            if (!isSystem && !CymeRenUtil.isCallbackName(name)) {
                Logger.logInfo("RegistrarService",
                        "Expected startAndWait to launch a service, service not found for: "
                                + name);
            }
            return;
        } else if (!isSystem && !CymeRenUtil.isCallbackName(name)) {
            // Holding the description's monitor lets wait release it to replaceService, which
            // calls notifyAll on the same object after registering.
            synchronized (started) {
                if (registeredServices.containsKey(name)) {
                    Logger.logTrace("RegistrarService", name
                            + " is already running. Not starting it again.");
                    return;
                }

                synchronized (startingServices) {
                    // Only the caller that adds the name calls start. Others just wait on the same
                    // monitor.
                    if (startingServices.add(name)) {
                        started.start();
                    } else {
                        Logger.logTrace("RegistrarService", name
                                + " is already being started. Waiting for it to start.");
                    }
                }

                Logger.LogHandler.LogSession session = Logger.getSession();
                try {
                    long start = System.currentTimeMillis();
                    Logger.recordMetric(session, "SERVICE_LAUNCH_TIME_" + name, Logger.LogHandler.MetricType.START_TIMER, 0.0);
                    // For example, with timeout 5000: a wake-up after 1200 ms leaves 3800; a later
                    // one after 4000 ms gives -200 and ends the loop. The upper bound also ends
                    // the loop if a clock step backwards makes diff negative. A timeout of zero or
                    // less skips waiting.
                    long waitRemaining = timeout;
                    // Wait until the service registers itself or the timeout runs out
                    while (waitRemaining > 0 && waitRemaining <= timeout
                            && !registeredServices.containsKey(name)) {
                        Logger.logTrace("RegistrarService", "Waiting on service " + name + " to launch");
                        started.wait(waitRemaining);
                        long now = System.currentTimeMillis();
                        long diff = now - start;
                        waitRemaining = waitRemaining - diff;
                        Logger.logTrace("RegistrarService", "diff=" + diff + ", remaining timeout="
                                + waitRemaining);
                        start = now;
                    }

                    // Still unregistered after the wait: the timer is dropped, a timeout counter
                    // is recorded and the method throws.
                    if (!registeredServices.containsKey(name)) {
                        Logger.recordMetric(session, "SERVICE_LAUNCH_TIME_" + name, Logger.LogHandler.MetricType.REMOVE_TIMER, 0.0);
                        Logger.recordMetric(session, "SERVICE_LAUNCH_TIMED_OUT_" + name, Logger.LogHandler.MetricType.COUNTER, 1.0);

                        Logger.logInfo("RegistrarService", name + " timed out trying to launch.");
                        throw new o.a.b.p.f(name + " timed out trying to launch.");
                    } else {
                        Logger.recordMetric(session, "SERVICE_LAUNCH_TIME_" + name, Logger.LogHandler.MetricType.STOP_TIMER, 0.0);
                    }
                    Logger.logTrace("RegistrarService", name
                            + " successfully launched, continuing");
                } finally {
                    Logger.recordMetric(session, null, Logger.LogHandler.MetricType.RECORD, 0.0);
                    synchronized (startingServices) {
                        startingServices.remove(name);
                    }
                }
            }
            Logger.logTrace("RegistrarService", "Service " + name
                    + " has launched, continuing to process connection");
        } else {
            Logger.logInfo("RegistrarService",
                    "Bad SID found attempting to start system service: " + name);
        }
    }

    @Override
    public DiscoveryStore getDiscoverer() {
        return this.registry;
    }

    /**
     * Any exception from updating stored devices is logged and swallowed.
     */
    @Override
    public void addDevices(List<Device> devices) {
        try {
            this.explorerManager.updateStoredDevices(devices);
        } catch (Exception e) {
            Logger.logInfo("RegistrarService", "Exception in Connectivity Verifier", e);
        }
    }

    /**
     * Records are stored before the descriptions. An announcement is queued only when some service
     * changed and the change buffer's addChanges returns true.
     */
    public void addDescribedServices(List<? extends ServiceDescribed> described,
            List<? extends DescribedLifecycle> records) {
        addDiscoveryRecords(records);
        List<Service> added = addStartableServices(described);
        Logger.logTrace("RegistrarService", "services added for announcement=" + added.size());
        if (!added.isEmpty() && announcePolicy.addChanges(added)) {
            refreshOnEmpty(false);
        }
    }

    @Override
    public void addService(Service service, List<String> outgoing) {
        ExportManager.getInstance().startExport(service, outgoing);
    }

    @Override
    public void removeService(Service service) {
        ExportManager.getInstance().stopExport(service);
    }

    public DiscoveryManager2 getExplorerManager() {
        return this.explorerManager;
    }

    public DiscoveryService getAnnouncer() {
        return this.announcer;
    }

    /**
     * An IllegalStateException from the explorer manager is rethrown as h_2 with the cause
     * attached.
     */
    @Override
    public void removeServiceNames(List<String> intersection) throws o.a.b.h_2 {
        try {
            this.explorerManager.stopSearch(intersection);
        } catch (IllegalStateException e) {
            throw new o.a.b.h_2("Fail to cancel search on explorers", e);
        }
    }

    /**
     * When an explorer list is given, a failure is rethrown to the caller. With null explorers,
     * the search over all explorers only logs the problem.
     */
    @Override
    public void addServiceFlagged(Service serviceName, List<String> explorers, boolean allDevices)
            throws o.a.b.h_2 {
        try {
            this.explorerManager.startSearch(serviceName, explorers, allDevices);
        } catch (IllegalStateException ex) {
            if(explorers != null) {
                throw new o.a.b.h_2("Search for all devices on explorers failed", ex);
            } else {
                Logger.logWarn("RegistrarService", "Full search on SearchAll that ran into a problem on an individual explorer: " + ex.getMessage());
            }
        }
    }

    /**
     * The log builds a HashSet from explorers, so explorers must be non-null. true makes the
     * explorers discoverable with the given rank; false stops it.
     */
    @Override
    public void updateAccess(boolean connectivity, int rank, List<String> explorers) throws o.a.b.h_2 {
        Logger.logTrace("RegistrarService", "set discoverable=" + connectivity + ", explorers=" + new HashSet<String>(explorers));
        try {
            if (connectivity) {
                this.explorerManager.startDiscoverable(rank, explorers);
            } else {
                this.explorerManager.stopDiscoverable(explorers);
            }
        } catch (IllegalStateException e) {
            throw new o.a.b.h_2("Fail to change discoverability of the explorers", e);
        }
    }

    @Override
    public ServiceChangeBuffer getChangeBuffer() {
        return this.announcePolicy;
    }

    /**
     * On the first call generation stays 0 and lastDevice is only recorded. A later call with a
     * sameAs device leaves it unchanged, and a differing device raises it to 1.
     */
    @Override
    public ConnectionInfo findDeviceInfo(final String deviceId) {
        ConnectionInfo info = new ConnectionInfo();
        Device newDevice = CymeRenUtil.getLocalDevice(true);
        // generation starts at 0 and grows only when the local device differs from lastDevice;
        // lastDevice holds the local device seen on the previous call.
        if(lastDevice != null){
            if(!lastDevice.sameAs(newDevice)){
                generation++;
            }
        }
        lastDevice = newDevice;
        info.setGeneration(generation);
        info.setLocalDevice(newDevice);
        // getDevice throws when the deviceId is unknown, so no ConnectionInfo is returned in that
        // case.
        info.setDevice(getDevice(deviceId));
        info.setServiceRecords(registry.getLocalServiceRecords());

        return info;
    }

    /**
     * Startable descriptions take priority over live entries. A sid known to neither throws.
     */
    @Override
    public String resolveAddress(String sid) throws o.a.b.h_2 {
        ServiceDescribed described = startableServices.get(sid);
        if (described != null) {
            return described.getAppId();
        }
        ServiceEntry sEntry = registeredServices.get(sid);
        if(sEntry == null) {
            throw new o.a.b.h_2("Unable to get AppId for service: " + sid);
        }
        return sEntry.appId;
    }

    /**
     * Removes live services whose sid contains the id, then every callback registered for an app
     * with that id.
     */
    @Override
    public void forgetDevice(String serviceId) {
        Logger.logTrace("RegistrarService", "cymerenConsumerInit: " + serviceId);

        cleanupCallbacks(serviceId);
        removeCallbacksForApp(serviceId);
    }

    /**
     * A null result and any throwable from the lookup both leave through sneakyThrow, so callers
     * see the original throwable even though no throws clause is declared.
     */
    @Override
    public Device getDevice(String deviceId) {
        try {
            Device d = registry.getDevice(deviceId, true);
            if (d == null) {
                throw new o.a.b.h_2("No device found with the input uuid=" + deviceId);
            }
            return d;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public List<Service> listServices() {
        return this.registry.getLocalServices();
    }

    @Override
    public List<String> getServiceNames() {
        return this.explorerManager.explorerIds();
    }

    /**
     * A null filter becomes a DefaultFilter with no sid. includeAll counts only when set and true,
     * and its negation is what the registry receives.
     */
    @Override
    public List<Device> getDevicesByFilter(BaseFault filter) {
        if (filter == null) {
            filter = new DefaultFilter(null);
        }
        boolean includeAll = filter.isSetIncludeAll() && filter.isIncludeAll();
        return this.registry.getDevicesWithService(filter.sid, !includeAll);
    }

    public void searchFor(String networkId) {
        this.explorerManager.onNetworkConnected(networkId);
    }

    public void stopSearch(String networkId) {
        this.explorerManager.onNetworkDisconnected(networkId);
    }

    /**
     * Validation runs first, so null, system and callback names never reach either path.
     */
    @Override
    public synchronized Service replaceService(Service serviceName, List<String> explorers)
            throws o.a.b.h_2 {
        validateRegistration(serviceName);

        // First check if this service is already part of static services
        if (isPending(serviceName)) {
            ServiceDescribed service = startableServices.get(serviceName.getSid());
            if (!isLocalService(service)) {
                throw new o.a.b.h_2(
                        "Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
            }
            Service actual = service.getDescription();
            registerService(explorers, actual, service.getAppId());
            synchronized (service) {
                service.notifyAll();
            }
            return actual;
        } else {
            // For services that are not pending, the caller's object is trimmed and registered
            // under the caller's app id.
            stampService(serviceName);
            registerService(explorers, serviceName, getCurrentAppId());
            return serviceName;
        }
    }

    /**
     * Removes the live entry and the local registry record, in that order.
     */
    public void removeRegisteredService(String service) {
        registeredServices.remove(service);
        unregisterFromRegistry(service);
    }

    /**
     * Publishes the service, reserves its sid as a system name and registers it under the platform
     * app id. A true result from addChange also queues an announcement.
     */
    public void registerLocalService(Service localService, List<String> explorers) {
        if (announcePolicy.addChange(localService)) {
            Logger.logInfo("RegistrarService", "The code should never reach here, please file a bug");
            refreshOnEmpty(false);
        }
        publishService(localService);
        systemServices.put(localService.getSid(), localService);
        registerService(explorers, localService, PlatformCoreManager.peekInstance().getAppId());
    }

    /**
     * The removal path for a local service. System sids are kept. A pending start flag is cleared
     * so a later startAndWait can launch again, and listeners hear of the removal only if a live
     * entry existed, with a null explorer id.
     */
    @Override
    public void refreshService(Service localService) {
        final Device localDevice = CymeRenUtil.getLocalDevice(true);

        if (localDevice == null || localService == null) {
            Logger.logInfo("RegistrarService", "Invalid service input for registerServiceInternal. localDevice: "
                            + ((localDevice == null) ? "nullDevice" : localDevice.uuid) + ", description : "
                            + ((localService == null) ? "nullDescription" : localService.sid));
            return;
        }

        String sid = localService.sid;
        Logger.logWarn("RegistrarService", "Trying to deRegister " + sid);
        if (this.systemServices.containsKey(sid)) {
            Logger.logTrace("RegistrarService", "Don't deregister system service=" + sid);
            return;
        }
        synchronized (startingServices) {
            startingServices.remove(sid);
        }
        final ServiceEntry entry = registeredServices.remove(sid);
        Logger.logTrace("RegistrarService", "remove service from discovery manager, sid=" + sid);
        unregisterFromRegistry(sid);

        if (entry != null) {
            invokeCallback(RegistrarCallback.class, callbackLock,
                    new ServiceConnector.Callback<RegistrarCallback.Listener>() {
                        @Override
                        public void accept(RegistrarCallback.Listener listener) throws o.a.b.h_2 {
                            listener.serviceRemoved(localDevice, entry.service, null);
                        }
                    });
        }
    }

    @Override
    public List<DeviceServiceList> listRegistrations() {
        return this.registry.getDeviceSnapshots();
    }

    /**
     * Opens one perf phase per tag, then searches using the tags as the explorer list with
     * allDevices set, so a failure is rethrown. tags must be non-null.
     */
    @Override
    public void refreshServiceWithTags(Service s, List<String> tags)
            throws o.a.b.h_2 {
        for (String tag : tags) {
            Logger.logPhase("RegistrarService", "End2EndDiscovery_" + tag, "Perf Logging",
                    Logger.LogHandler.LogPhase.START);
        }

        this.addServiceFlagged(s, tags, true);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
