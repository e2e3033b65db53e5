/*
 * Advertises the local device as an mDNS service and browses the network for peers of the same
 * service type, feeding what it finds to the owning explorer. start stores the provider and
 * registrar, then queues startup on the executor. Startup takes a Wi-Fi multicast lock, creates a
 * client bound to the local IP, marks running, adds a browse listener for the account-hint subtype
 * and registers the local device. Later snapshot and description changes are queued on the same
 * executor and re-browse or re-register. stop withdraws registrations, closes the client, releases
 * the lock and reports this explorer's devices as lost.
 */
package app.discovery.jmdns;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;

import app.discovery.DeviceEventListener;
import app.discovery.DiscoveryStore;
import app.discovery.jmdns.util.NetworkUtils;
import app.discovery.jmdns.util.TxtRecordCodec;
import app.discovery.util.DiscoveryUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.DeviceService;
import discovery.rpc.Route;
import discovery.rpc.Service;
import lib.connect.core.mdns.MdnsClient;
import lib.connect.core.mdns.ServiceInfo;
import lib.connect.core.mdns.ServiceListener;
import net.talribex.HexUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

public class JmdnsManager {

    /**
     * Sequence number embedded in the advertised service name. It is static, so every manager
     * instance shares it. It advances only when registerService is told the device or services
     * hash changed, which gives the re-registered service a new name.
     */
    private static int sequence = TxtRecordCodec.initialSequence();

    private final MdnsExplorer explorer;
    private TaskExecutor executor;
    private final Context context;
    private DiscoveryServiceListener serviceListener;
    /**
     * Set true by the start task only after the client exists, and set back to false by the stop
     * task. Queued tasks check it, so work arriving before start or after stop is dropped.
     */
    private volatile boolean running;
    /**
     * Service type currently being browsed, or null when no browse listener is attached;
     * removeServiceListener needs it to detach the same type it added.
     */
    private volatile String searchedType;
    private MdnsClient jmdns;
    private MulticastLock multicastLock;
    /**
     * Device and services hash from the last successful registration. resetService compares
     * against them to decide whether the sequence must advance, and unregisterService clears both.
     */
    private Device lastSnapshot;
    private String lastSnapshotId;
    private DiscoveryStore deviceRegistry;
    private DeviceEventListener provider;
    private DeviceService registrar;

    public JmdnsManager(Context context, MdnsExplorer explorer) {
        this.context = context;
        this.explorer = explorer;
        executor = new TaskExecutor("JmdnsManagerJmdnsExecutor");
        executor.initialize(1);
    }

    /**
     * Replaces any current browse listener, removing the old one first so at most one type is
     * browsed. true browses the account-hint subtype and false the base service type. When the
     * subtype is empty, the old listener is still removed and nothing new is browsed.
     */
    private void addServiceListener(boolean isAccountHintChanged) {
        if (!running || jmdns == null) {
            return;
        }
        try {
            removeServiceListener();

            String searchType = (isAccountHintChanged ? getSearchType() : "_amzn-wplay._tcp.local.");
            if (searchType == null) {
                Logger.logWarn("JmdnsManager", "Not searching, account hint null or empty");
                return;
            }

            jmdns.addServiceListener(searchType, getServiceListener());
            searchedType = searchType;
        } catch (Exception e) {
            Logger.logInfo("JmdnsManager", "failed adding service listener", e);
        }
    }

    /**
     * Android filters out multicast packets for the app unless a Wi-Fi multicast lock is held, so
     * mDNS traffic needs one. A lock that is already held is reused, so repeated starts don't
     * stack acquisitions.
     */
    private void acquireMulticastLock() {
        MulticastLock multicastLock = this.multicastLock;

        if (multicastLock != null && multicastLock.isHeld()) {
            return;
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiMgr.createMulticastLock("WP JMDNS Explorer");
        this.multicastLock = multicastLock;
        multicastLock.acquire();

        Logger.logTrace("JmdnsManager", "Multicast Lock acquired");
    }

    /**
     * Created once and reused, so the listener object handed to addServiceListener is the same one
     * later handed to removeServiceListener.
     */
    synchronized private ServiceListener getServiceListener() {
        if (serviceListener == null) {
            serviceListener = new DiscoveryServiceListener(explorer, this, provider);
        }
        return serviceListener;
    }

    /**
     * Builds a subtype query by prefixing the base type: for a subtype "abc" the result is
     * "_abc._sub." followed by the base type. Returns null when there is no subtype, so callers
     * skip browsing.
     */
    private String getSearchType() {
        String name = TxtRecordCodec.getSubtype();
        if (!StringUtil.isNullOrEmpty(name)) {
            String searchType = "_" + name + "._sub._amzn-wplay._tcp.local.";
            return searchType;
        }

        return null;
    }

    /**
     * Advertises one service of the local device on the client. The sequence is advanced before
     * the name is composed, so a changed device is registered under a name different from its
     * previous one.
     */
    private void registerService(Device device, Service service, String sid, boolean sequenceNeedsUpdating) {

        if (sequenceNeedsUpdating) {
            sequence = TxtRecordCodec.nextSequence(sequence);
        }

        Map<String, Route> routes = device.getRoutes();

        // Only the inet route carries the port to advertise. Without it nothing is registered and
        // the last snapshot is left as it was.
        if (!routes.containsKey("inet")) {
            Logger.logDebug("JmdnsManager",
                    "skipping registerService as local device does not contain " + "inet route");
            return;
        }

        Route mdnsRoute = routes.get("inet");

        int servicePort = mdnsRoute.getUnsecurePort();

        String avahiName = TxtRecordCodec.composeAvahiName(service.getSid(), device.getUuid(), sid, sequence);
        Map<String, String> txtRecords = TxtRecordCodec.composeTxtRecords("tcp", null, device, service);

        // remove entries with null or empty value
        for (Iterator<Map.Entry<String,String>> iter = txtRecords.entrySet().iterator(); iter.hasNext(); )
        {
          Map.Entry<String, String> e = iter.next();
          if (StringUtil.isNullOrEmpty(e.getValue()))
          {
            iter.remove();
          }
        }

        ServiceInfo serviceInfo = ServiceInfo.create("_amzn-wplay._tcp.local.", avahiName,TxtRecordCodec.getSubtype(),servicePort,0,0,txtRecords);
        try {
            jmdns.registerService(serviceInfo);

            // The snapshot is recorded only after a successful registration. After a failure, the
            // next reset still compares against the previously registered device and hash.
            lastSnapshotId = sid;
            lastSnapshot = device;

            Logger.logTrace("JmdnsManager", "Successfully registered. Service Name: " + serviceInfo.getName());
        } catch (IOException e) {
            Logger.logInfo("JmdnsManager", "Failed to register service", e);
        }
    }

    private void releaseMulticastLock() {
        MulticastLock multicastLock = this.multicastLock;

        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
            this.multicastLock = null;

            Logger.logTrace("JmdnsManager", "Multicast Lock released");
        }
    }

    private void removeServiceListener() {
        try {
            if (searchedType != null) {
                jmdns.removeServiceListener(searchedType, getServiceListener());
                searchedType = null;
            }
        } catch (Exception e) {
            Logger.logInfo("JmdnsManager", "failed removing service listener", e);
        }
    }

    /**
     * Re-advertises the local device for the given descriptor; it is called from executor tasks.
     * All existing registrations are dropped first, and if that fails the method returns without
     * registering anything.
     */
    private void resetService(Service service) {
        if (jmdns == null) {
            Logger.logDebug("JmdnsManager", "Jmdns not initialized. Abort registering service");
            return;
        }

        if (!running) {
            Logger.logDebug("JmdnsManager", "Jmdns not start. Abort registering service");
            return;
        }

        Logger.logTrace("JmdnsManager", "Creating or resetting service for Description: " + service);

        if (!CymeRenUtil.isDeviceManagerDescriptor(service)) {
            Logger.logDebug("JmdnsManager", "Description not supported. Unable to create or reset service for "
                    + "Description: " + service);
            return;
        }

        try {
            jmdns.unregisterAllServices();
        } catch (Exception e) {
            Logger.logInfo("JmdnsManager", "Failed unregistering service", e);
            return;
        }

        String oldHash = lastSnapshotId;
        String newHash = deviceRegistry.getServicesHash();

        Device device = CymeRenUtil.getLocalDevice(true);
        Device oldDevice = lastSnapshot;

        // Example: the same device with hash "a" before and "b" now gives changed true, so
        // registerService advances the sequence. An equal device with an equal hash, both null
        // included, keeps the old sequence.
        boolean changed = !device.isEqualTo(oldDevice) || !StringUtil.equalsNullSafe(oldHash, newHash);

        Logger.logTrace("JmdnsManager", String.format(
                "Last updated snapshot: %s Current snapshot: %s Changed: %s", oldHash, newHash, changed));
        registerService(device, service, newHash, changed);

        // The registry snapshot is saved even when registerService skipped the inet check or
        // failed to register.
        deviceRegistry.saveSnapshot();
    }

    /**
     * Startup runs as one exclusive task, and the running check inside it makes repeated start
     * calls no-ops. The order matters: the lock is taken before the client is created, and running
     * is set before addServiceListener and resetService, which both return early while it is
     * false.
     */
    private void startJmdns() {
        executor.submitExclusive(new Runnable() {

            @Override
            public void run() {
                if (running) {
                    Logger.logWarn("JmdnsManager", "Ignoring start, already started.");
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(context)) {
                    Logger.logWarn("JmdnsManager", "Ignoring start, network is not connected.");
                    return;
                }

                Logger.logWarn("JmdnsManager", "Starting JMDNS");
                try {
                    acquireMulticastLock();
                    jmdns = MdnsClient.create(InetAddress.getByName(HexUtils.getLocalIpAddress()));
                    running = true;
                    addServiceListener(true);
                    resetService(CymeRenUtil.createDeviceManagerDescriptor());
                } catch (IOException e) {
                    Logger.logInfo("JmdnsManager", "Failed to initialize JMDNS", e);
                    // On failure running stays false and the lock is released, so a later start
                    // retries from the beginning.
                    releaseMulticastLock();
                    Logger.recordMetric(null, "JMDNS_START_FAILURE", Logger.Metrics.MetricType.COUNTER, 1.0);
                }
            }
        });
    }

    /**
     * Stops in reverse order. Registrations are withdrawn while the client is still open, then the
     * client is closed, and the lock is released in finally even if close throws. Only after that
     * is running cleared and the provider told that this explorer's devices are gone.
     */
    private void stopJmdns() {
        executor.submitExclusive(new Runnable() {

            @Override
            public void run() {
                if (!running) {
                    Logger.logWarn("JmdnsManager", "Ignoring stop, already stopped.");
                    return;
                }

                unregisterService();

                try {
                    Logger.logWarn("JmdnsManager", "Stopping JMDNS");
                    jmdns.close();
                } catch (IOException e) {
                    Logger.logInfo("JmdnsManager", "Failed to close JMDNS", e);
                    Logger.recordMetric(null, "JMDNS_STOP_FAILURE", Logger.Metrics.MetricType.COUNTER, 1.0);
                } finally {
                    releaseMulticastLock();
                }

                running = false;
                DiscoveryUtil.handleLostDevices(explorer, provider, registrar);
            }
        });
    }

    private void unregisterService() {
        if (jmdns != null) {
            lastSnapshot = null;
            lastSnapshotId = null;
            try {
                jmdns.unregisterAllServices();
            } catch (Exception e) {
                Logger.logInfo("JmdnsManager", "failed unregistering service", e);
            }
        }
    }

    /**
     * Clears the listener's state and disposes the client on the caller's thread rather than
     * through the executor.
     */
    synchronized public void release() {
        if (serviceListener != null) {
            serviceListener.clear();
        }

        if (jmdns != null) {
            jmdns.dispose();
        }
    }

    public void start(DeviceEventListener descriptionProvider, DeviceService registrar) {
        provider = descriptionProvider;
        deviceRegistry = descriptionProvider.getDiscoverer();
        this.registrar = registrar;

        startJmdns();
    }

    /**
     * Queued on the executor so it runs after any pending start. While nothing is registered,
     * lastSnapshot is null, so any non-null new hint counts as a change. A changed hint drops
     * every device this explorer reported and re-browses with the new subtype.
     */
    public void onSnapshotChanged(final Device newSnapshot) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                // Not running: the next start searches with the current hint anyway.
                if (!running) {
                    return;
                }
                Device oldSnapshot = lastSnapshot;

                String oldHint = (oldSnapshot == null ? null : oldSnapshot.getAccountHint());
                if (!StringUtil.equalsNullSafe(oldHint, newSnapshot.getAccountHint())) {
                    Logger.logTrace("JmdnsManager", "account hint changed, disable all devices known");
                    deviceRegistry.removeExplorerEntries(explorer);
                    addServiceListener(true);
                }
            }
        });
    }

    public void onDescriptionChanged(final Service newDesc) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                resetService(newDesc);
            }
        });
    }

    /**
     * Runs on the caller's thread and needs the client that start created.
     */
    public void resolveService(String type, String name, String subtype) {
        Logger.logWarn("JmdnsManager",
                String.format("Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s", type,
                        name, subtype));
        jmdns.requestServiceInfo(type, name, subtype);
    }

    /**
     * true browses the account-hint subtype and false the base type, as in addServiceListener; the
     * work is queued on the executor.
     */
    public void search(final boolean useCustomType) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                addServiceListener(useCustomType);
            }
        });
    }

    public void stop() {
        stopJmdns();
    }

    /**
     * The browse listener is removed only while running, but the provider is told the explorer
     * stopped in every case.
     */
    public void onExplorerDisabled() {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                if (running && jmdns != null) {
                    removeServiceListener();
                }

                provider.onExplorerStopped(explorer);
            }
        });
    }

}
