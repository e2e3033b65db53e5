/*
 * Keeps an MdnsRecordRegistry of parsed service names and decides, for each added name, whether a
 * stored device can be reused or the service must be resolved. addService runs prepareRecord,
 * which either returns a device from the DiscoveryStore for handleDeviceFound or leaves a record
 * in NEED_CONNECT or NEED_RESOLVE, after which a resolve is requested from the JmdnsManager.
 * processResolved later decodes the result through TxtRecordCodec, and processDevice reuses saved
 * services by hash or exchanges services, then marks the record. removeService reports a lost
 * device only for records whose sid is a device manager uuid.
 */
package app.discovery.jmdns;

import app.discovery.DeviceEventListener;
import app.discovery.DiscoveryStore;
import app.discovery.jmdns.MdnsServiceRecord.ResolveState;
import app.discovery.jmdns.util.TxtRecordCodec;
import app.discovery.util.DiscoveryUtil;
import app.util.Logger;
import app.util.Logger.LogHandler;
import app.util.StringUtil;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.Service;
import i.a.a.e.c;
import i.a.a.e.d;

public class ServiceManager {
    private static final String LOG_TAG = "JmdnsServiceManager";

    /**
     * Records looked up by service name; find returns null for unknown names, which several
     * methods treat as a reason to stop.
     */
    private MdnsRecordRegistry registry;
    private DiscoveryStore store;
    private DeviceEventListener listener;
    private JmdnsManager jmdns;
    private MdnsExplorer explorer;

    public ServiceManager(MdnsExplorer explorer, JmdnsManager jmDns, DeviceEventListener deviceEventListener) {
        this.explorer = explorer;
        this.jmdns = jmDns;
        listener = deviceEventListener;
        store = deviceEventListener.getDiscoverer();
        registry = new MdnsRecordRegistry();
    }

    /**
     * Chooses how to get a session id from the record's state: NEED_CONNECT always exchanges
     * services, while any other state first tries the record's hash and falls back to an exchange
     * when that yields null.
     */
    private void processDevice(Device device, Service service, String name) {
        MdnsServiceRecord record = registry.find(name);
        if (record == null) {
            Logger.logDebug(LOG_TAG, "Cannot find the record. Service Name: " + name);
            return;
        }
        String sessionId;
        if (record.getState() == ResolveState.NEED_CONNECT) {
            Logger.logWarn(LOG_TAG, "Device info only or hash unknown, exchange services");
            sessionId = DiscoveryUtil.exchangeServicesWithRetry(device, listener, "inet", explorer, store);
        } else {
            Logger.logWarn(LOG_TAG, "Services found with known hash");
            sessionId = DiscoveryUtil.handleServiceHash(device, record.getHash(), store, listener, explorer, true);

            // exchange services if the known hash could not be used
            if (sessionId == null) {
                sessionId = DiscoveryUtil.exchangeServicesWithRetry(device, listener, "inet", explorer, store);
            }
        }

        // The completed flag is set only when a session id was obtained, while the state below
        // becomes COMPLETED either way, so isResolved still returns false for a record whose
        // exchange gave no session id.
        if (!StringUtil.isNullOrEmpty(sessionId)) {
            record.setCompleted(true);
        }
        record.setState(ResolveState.COMPLETED);

        Logger.logPhase(LOG_TAG, "End2EndDiscovery_" + explorer.getExplorerId(), "Perf Logging", LogHandler.LogPhase.END);
    }

    /**
     * Returns a stored device only when the cached record is completed, has the same hash and the
     * same sequence, and the store still holds that uuid. Otherwise it returns null and leaves the
     * new record in the registry with a state for the later resolve. For example, a completed
     * cached record with hash H and sequence 4 meeting a name with hash H and sequence 5 is
     * replaced and set to NEED_CONNECT, while a changed hash whose services are saved gives
     * NEED_RESOLVE.
     */
    private Device prepareRecord(String serviceName) {
        Device device = null;
        MdnsServiceRecord toAdd = MdnsServiceRecord.parse(serviceName);

        if (toAdd == null) {
            // Unparsable names raise here; addService catches this and only logs.
            throw new IllegalArgumentException(String.format("Could not create a mdns record. Service Name: %s", serviceName));
        }

        MdnsServiceRecord cached = registry.findMatching(toAdd);
        if (cached != null) {
            // Device is already known, check hash
            boolean wasConnected = cached.isCompleted();
            boolean sameAsCache = cached.getHash().equals(toAdd.getHash());
            boolean sameVersionAsCache = toAdd.getSequence() == cached.getSequence();
            // Looked up for the new hash, not the cached one, and only consulted in the else
            // branch below.
            boolean cachedServices = store.hasSavedServices(toAdd.getHash());
            ResolveState state;

            // get device from discovery store if completed and in discovery store
            if (wasConnected && sameAsCache) {
                if (!sameVersionAsCache) {
                    Logger.logTrace(LOG_TAG, "new version and old version are different");
                } else {
                    device = store.getDevice(toAdd.getUuid(), false);
                    Logger.logTrace(LOG_TAG, "Same record was discovered. DiscoveryStore has device:" + (device != null));
                    if (device != null) {
                        return device;
                    }
                }

                // retry exchange services if the version changed or the device is not in the store
                registry.replace(cached, toAdd);
                state = ResolveState.NEED_CONNECT;
            } else {
                Logger.logTrace(LOG_TAG, "Old device not completed or hash changed");
                registry.replace(cached, toAdd);
                if (cachedServices) {
                    state = ResolveState.NEED_RESOLVE;
                } else {
                    state = ResolveState.NEED_CONNECT;
                }
            }
            toAdd.setState(state);
        } else {
            // live device connection process for new device
            Logger.logTrace(LOG_TAG, "New record for device. Service Name: " + serviceName);
            // A name never seen before starts in NEED_CONNECT, so processDevice exchanges services
            // for it.
            toAdd.setState(ResolveState.NEED_CONNECT);
            registry.add(toAdd);
        }

        return device;
    }

    public synchronized void clear() {
        registry.clear();
    }

    /**
     * Runs on the listener's executor when DiscoveryServiceListener submits it; returns after a
     * log when the codec cannot build both a device and a service, leaving the record state
     * unchanged.
     */
    public void processResolved(c event) {
        Logger.logPhase(LOG_TAG, "JmDNSResolveService", "Perf Logging", LogHandler.LogPhase.END);

        String name = event.b();
        Logger.logTrace(LOG_TAG, "Processing resolved service. Service Name: " + name);
        d resolved = event.a();
        // The registry record may be null here; the codec then relies on TXT values alone for uuid
        // and sid.
        TxtRecordCodec codec = new TxtRecordCodec(resolved, registry.find(name));

        Device device = codec.toDevice();
        Service service = codec.toService();
        if (device == null || service == null) {
            Logger.logInfo(LOG_TAG, "Failed to populate device or description");
            return;
        }
        processDevice(device, service, name);
    }

    /**
     * Either reports a stored device straight away or requests a resolve from the JmdnsManager;
     * the perf phase started after that request is ended in processResolved.
     */
    public void addService(String type, String name, String protocol) {
        try {
            Device device = prepareRecord(name);
            if (device != null) {
                DiscoveryUtil.handleDeviceFound(device, store, listener, explorer, true);
            } else {
                jmdns.resolveService(type, name, protocol);
                Logger.logPhase(LOG_TAG, "JmDNSResolveService", "Perf Logging", LogHandler.LogPhase.START);
            }
        } catch (IllegalArgumentException e) {
            Logger.logDebug(LOG_TAG, "Invalid service", e);
        }
    }

    public boolean hasRecord(String name) {
        MdnsServiceRecord cached = registry.find(name);
        return cached != null;
    }

    /**
     * Returns true both for an unknown name and for a completed record; a record in COMPLETED
     * state whose completed flag is false returns false.
     */
    public boolean isResolved(String name) {
        MdnsServiceRecord cached = registry.find(name);
        if (cached == null) {
            return true;
        } else if (cached.isCompleted()) {
            return true;
        }
        return false;
    }

    /**
     * Adds a NEED_CONNECT record without looking for an existing match, unlike prepareRecord.
     */
    public boolean addRecord(String name) {
        MdnsServiceRecord toAdd = MdnsServiceRecord.parse(name);

        if (toAdd == null) {
            Logger.logInfo(LOG_TAG, String.format("Could not create a mdns record. Service Name: %s", name));
            return false;
        } else {
            toAdd.setState(ResolveState.NEED_CONNECT);
            registry.add(toAdd);
            Logger.logTrace(LOG_TAG, String.format("Added new mdns record. Service Name: %s", name));
            return true;
        }
    }

    /**
     * Only reports a loss; the record stays in the registry, and nothing happens when the record
     * or its stored device is missing.
     */
    public void removeService(String name) {
        MdnsServiceRecord record = registry.find(name);
        if (record == null) {
            Logger.logDebug(LOG_TAG, "Service already removed, no record found. ServiceName: " + name);
            return;
        }

        Device controller = store.getDevice(record.getUuid(), true);
        if (controller == null) {
            Logger.logDebug(LOG_TAG, "Device not found. Service Name: " + name);
            return;
        }

        // Only call device lost for device managers
        if (CymeRenUtil.isDeviceManagerUuid(record.getSid())) {
            listener.onDeviceLost(explorer, controller);
        }
    }
}
