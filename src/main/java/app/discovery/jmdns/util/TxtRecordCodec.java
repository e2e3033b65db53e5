/*
 * Converts between mDNS TXT key/value maps and Device and Service objects. An instance copies the
 * TXT entries of one serviceInfo at construction and, with an optional MdnsServiceRecord as
 * fallback for uuid and sid, builds a Device with an inet route and a Service. Both static
 * decoders refuse maps without a usable "dpv" entry. encode writes the same short keys from a
 * local Device and Service. Static helpers keep sequence numbers in 0 to 999999, and getRouterId
 * reads the router id from a ChannelProvider when the PlatformManager offers one.
 */
package app.discovery.jmdns.util;

import app.discovery.jmdns.MdnsServiceRecord;
import app.util.Logger;
import app.util.StringUtil;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.Dictionary;
import discovery.rpc.DeviceProperties;
import discovery.rpc.FeatureFlags;
import discovery.rpc.Route;
import discovery.rpc.SecurityLevel;
import discovery.rpc.Service;
import discovery.rpc.ServiceId;
import discovery.rpc.StatusCode;
import i.a.a.e.d;
import net.talribex.EndpointFactory;
import app.core.manager.ChannelProvider;
import platform.PlatformManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TxtRecordCodec {
    private static final String LOG_TAG = "AndroidMdnsUtil";
    /**
     * One Random shared by every caller; randomSequence draws from it while synchronized on the
     * class.
     */
    private static final Random random = new Random();

    private d serviceInfo;
    private MdnsServiceRecord record;
    private Map<String, String> txtRecords;

    /**
     * Increments and wraps to 0 at one million, so 41 gives 42 and 999999 gives 0, keeping any
     * valid input inside isValidSequence's range.
     */
    public static synchronized int nextSequence(int previous) {
        int next = previous + 1;
        if (next >= 1000000) {
            next = 0;
        }
        return next;
    }

    /**
     * Returns defaultValue for null, empty or unparsable text, including numbers outside the int
     * range; for example "12" gives 12, and "x" gives the default after a log line.
     */
    static int parseIntOrDefault(String intString, int defaultValue) {
        int value = defaultValue;

        if (!StringUtil.isNullOrEmpty(intString)) {
            try {
                value = Integer.valueOf(intString);
            } catch (NumberFormatException e) {
                Logger.logInfo(LOG_TAG, "Can't parse int from txt=" + intString);
            }
        }

        return value;
    }

    /**
     * -1 means no discovery version: a null or empty map, a missing or unparsable "dpv" value, or
     * a "dpv" of -1 itself.
     */
    public static int getDiscoveryVersion(Map<String, String> txtRecords) {
        int discoveryVersion = -1;
        if (txtRecords == null || txtRecords.isEmpty()) {
            return discoveryVersion;
        }

        discoveryVersion = parseIntOrDefault(txtRecords.get("dpv"), -1);
        return discoveryVersion;
    }

    public static Device toDevice(Map<String, String> txtRecords, String transport, Route route, MdnsServiceRecord record) {
        // Without a discovery version the device cannot be built
        if (getDiscoveryVersion(txtRecords) == -1) {
            Logger.logInfo(LOG_TAG, "no discovery version found, return");
            return null;
        }

        return buildDevice(txtRecords, transport, route, record);
    }

    /**
     * Builds the Service in stages and returns null at the first failed rule. The sid comes from
     * "i" or else the record and must equal one fixed DeviceManager sid. The channel from "a" must
     * not be a non-callback service, the version from "v" must be at least 2, and minVersion from
     * "mv" at most 2. For example v=3 with mv=3 fails at the minVersion step, while a missing "v"
     * defaults to 0 and fails earlier.
     */
    private static Service buildService(Map<String, String> txtRecords, MdnsServiceRecord record) {
        Service desc = new Service();

        String sid = txtRecords.get("i");
        if (StringUtil.isNullOrEmpty(sid)) {
            if (record != null) {
                sid = record.getSid();
                if (StringUtil.isNullOrEmpty(sid)) {
                    Logger.logInfo(LOG_TAG, "Unable to get sid for Description");
                    return null;
                }
                desc.setSid(sid);
            } else {
                Logger.logInfo(LOG_TAG, "Unable to get sid for Description.");
                return null;
            }
        } else {
            desc.setSid(sid);
        }
        sid = desc.getSid();
        if (!"amzn.dmgr".equals(sid)) {
            Logger.logWarn(LOG_TAG, "Rejecting Description, expected only DeviceManager service");
            return null;
        }

        desc.setChannel(parseIntOrDefault(txtRecords.get("a"), ServiceId.DEFAULT.getValue()));
        if (CymeRenUtil.isNonCallbackService(desc.channel)) {
            Logger.logInfo(LOG_TAG, "Rejecting DeviceManager description, needs to be publicly accessible.");
            return null;
        }

        desc.setVersion((short) parseIntOrDefault(txtRecords.get("v"), 0));
        if (desc.version < 2) {
            Logger.logInfo(LOG_TAG, "Other DeviceManager version is too low to use this version of DeviceManager");
            return null;
        }
        // Security level and feature flags fall back to defaults and are not checked.
        desc.setSecurityLevel(parseIntOrDefault(txtRecords.get("s"), SecurityLevel.NO_ENCRYPTION.getValue()));
        desc.setFeatureFlags(parseIntOrDefault(txtRecords.get("f"), FeatureFlags.DEFAULT.getValue()));

        desc.setMinVersion((short) parseIntOrDefault(txtRecords.get("mv"),0));
        if (desc.minVersion > 2) {
            // client upgrade required
            Logger.logInfo(LOG_TAG, "Other DeviceManager requires higher version, ignoring service");
            return null;
        }

        // A missing "sn" leaves the friendly name null.
        desc.setFriendlyName(txtRecords.get("sn"));

        return desc;
    }

    public static String compose(String uuid, String sid, String protocol, int sequence) {
        return MdnsServiceRecord.compose(uuid, sid, protocol, sequence);
    }

    /**
     * The TXT entries are copied into a new map once here; record may be null and is only
     * consulted when "u" or "i" is missing.
     */
    public TxtRecordCodec(d serviceInfo, MdnsServiceRecord record) {
        this.serviceInfo = serviceInfo;
        this.record = record;
        this.txtRecords = readTxtRecords(serviceInfo);
    }

    /**
     * Pairs each name from the enumeration with the value looked up for that name; a name that the
     * enumeration repeats keeps its last value.
     */
    private Map<String, String> readTxtRecords(d serviceInfo) {
        Map<String, String> records = new HashMap<>();

        Enumeration<String> names = serviceInfo.k();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = serviceInfo.a(name);
            records.put(name, value);
        }

        return records;
    }

    /**
     * Returns null for discoveryVersion -1. Otherwise the map's keys match those read by
     * buildDevice and buildService, plus "tr", which decoding does not read; decoding's "i" key is
     * not written. Null getter results are stored as null values, and "sp" is written only when
     * the device has an "inet" route.
     */
    public static Map<String, String> encode(String transport, int discoveryVersion, Device device, Service service) {
        if (discoveryVersion == -1) {
            // Device is not discoverable so don't generate the map
            return null;
        }
        // Create TXT records
        Route route = device.getRoutes().get("inet");

        Map<String, String> txtRecords = new HashMap<>();
        txtRecords.put("tr", transport);
        txtRecords.put("dpv", String.valueOf(discoveryVersion));
        txtRecords.put("n", device.getName());
        txtRecords.put("u", device.getUuid());
        txtRecords.put("t", String.valueOf(device.getDeviceType()));
        txtRecords.put("at", device.getAccessType());
        txtRecords.put("c", device.getCategory());
        txtRecords.put("fy", device.getFriendlyName());
        putAuthDescriptor(device, txtRecords);
        txtRecords.put("mv", String.valueOf(service.getMinVersion()));
        txtRecords.put("a", String.valueOf(service.getChannel()));
        txtRecords.put("v", String.valueOf(service.getVersion()));
        txtRecords.put("s", String.valueOf(service.getSecurityLevel()));
        txtRecords.put("f", String.valueOf(service.getFeatureFlags()));
        txtRecords.put("sn", service.getFriendlyName());
        if (route != null) {
            txtRecords.put("sp", String.valueOf(route.getSecurePort()));
        }

        return txtRecords;
    }

    /**
     * The string argument is ignored, and the discovery version is always 1.
     */
    public static Map<String, String> encode(String transport, String ignored, Device device, Service service) {
        return encode(transport, 1, device, service);
    }

    /**
     * Adds "ad" only when CymeRenUtil yields a non-null descriptor, so the key is absent rather
     * than null.
     */
    private static void putAuthDescriptor(Device device, Map<String, String> txtRecords) {
        String authDescriptor = CymeRenUtil.getDeviceType(device);
        if (authDescriptor == null) {
            return;
        }
        txtRecords.put("ad", authDescriptor);
    }

    /**
     * Returns null at the first missing piece: no uuid in "u" or the record, a uuid equal to the
     * local one, no route or transport, or no usable secure port. The name falls back to the uuid,
     * the device type defaults to StatusCode.ZERO's value, and a present "ad" value is copied into
     * a fresh properties dictionary.
     */
    private static Device buildDevice(Map<String, String> txtRecords, String transport, Route route, MdnsServiceRecord record) {
        Device device = new Device();
        String uuid = txtRecords.get("u");
        String msg = null;
        if (StringUtil.isNullOrEmpty(uuid)) {
            if (record == null) {
                msg = "Unable to create UUID for Device from TXT record.";
                Logger.logInfo(LOG_TAG, msg);
                return null;
            }
            uuid = record.getUuid();
            if (StringUtil.isNullOrEmpty(uuid)) {
                msg = "Unable to create UUID for Device from Avahi service name.";
                Logger.logInfo(LOG_TAG, msg);
                return null;
            }
            device.setUuid(uuid);
        } else {
            device.setUuid(uuid);
        }

        if (CymeRenUtil.isLocalUuid(device.getUuid())) {
            msg = "Unable to populate device with the same UUID as local device";
            Logger.logInfo(LOG_TAG, msg);
            return null;
        }

        String deviceName = txtRecords.get("n");
        if (StringUtil.isNullOrEmpty(deviceName)) {
            deviceName = device.getUuid();
        }
        device.setName(deviceName);

        device.setDeviceType(parseIntOrDefault(txtRecords.get("t"), StatusCode.ZERO.getValue()));
        device.setAccessType(txtRecords.get("at"));
        device.setCategory(txtRecords.get("c"));
        device.setFriendlyName(txtRecords.get("fy"));

        if (route == null || StringUtil.isNullOrEmpty(transport)) {
            msg = "Unable to create route for Device: " + device.getUuid();
            Logger.logInfo(LOG_TAG, msg);
            return null;
        }

        // Add secure port to the route
        int securePort = parseIntOrDefault(txtRecords.get("sp"), -1);
        // A missing "sp" parses to -1 and fails, and "sp"=8009 with an unsecure port of 8009 fails
        // too.
        if (securePort <= 0 || securePort == route.unsecurePort) {
            msg = "Unable to find secure port for Device: " + device.getUuid();
            Logger.logInfo(LOG_TAG, msg);
            return null;
        }

        // The caller's route object is changed here and stored under the transport key.
        route.setSecurePort(securePort);
        device.putRoute(transport, route);

        String authDescriptor = txtRecords.get("ad");
        if(authDescriptor != null){
            device.setProperties(new DeviceProperties());
            device.getProperties().setDictionary(new Dictionary());
            device.getProperties().getDictionary().putEntry("dev.amazon.device.type", authDescriptor);
        }
        return device;
    }

    /**
     * Same discovery version gate as the static toDevice, applied before any Service field is
     * read.
     */
    public static Service toService(Map<String, String> txtRecords, MdnsServiceRecord record) {
        // Without a discovery version the service cannot be built
        if (getDiscoveryVersion(txtRecords) == -1) {
            Logger.logInfo(LOG_TAG, "no discovery version found, return");
            return null;
        }

        return buildService(txtRecords, record);
    }

    /**
     * Uses only the first element of serviceInfo.c(), taking its host address for the route and
     * serviceInfo.h() as the unsecure port, and always passes "inet" as transport. Null comes back
     * when that array is null or empty or when decoding fails.
     */
    public Device toDevice() {
        Device device = null;
        // only support v4 address
        if (serviceInfo.c() != null && serviceInfo.c().length != 0) {
            Route route = EndpointFactory.createFromHost(serviceInfo.c()[0].getHostAddress());
            route.setUnsecurePort(serviceInfo.h());
            device = toDevice(txtRecords, "inet", route, record);
        } else {
            Logger.logTrace(LOG_TAG, "No ipv4 address");
        }
        return device;
    }

    public Service toService() {
        return toService(txtRecords, record);
    }

    /**
     * Accepts 0 through 999999 inclusive, the same range nextSequence wraps within.
     */
    public static boolean isValidSequence(int version) {
        return version < 1000000 && version >= 0;
    }

    /**
     * nextInt with bound 999999 yields 0 to 999998, so the result always passes isValidSequence.
     */
    public static synchronized int randomSequence() {
        int bound = 999999;
        return random.nextInt(bound);
    }

    /**
     * Gets the router id if the ChannelProvider service is available.
     * @return current router id or null
     */
    public static String getRouterId() {
        PlatformManager manager = PlatformManager.peekInstance();
        // The id is read through ChannelProvider's router, and no service lookup is attempted when
        // hasService is false.
        if(manager.hasService(ChannelProvider.class)) {
            return manager.getService(ChannelProvider.class).getRouter().getId();
        } else {
            return null;
        }
    }
}
