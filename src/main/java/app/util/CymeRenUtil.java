package app.util;

import app.registry.DeviceHandler;
import app.registry.MultiServiceServer;
import app.spi.Marker;
import app.transport.HeaderTransport;
import app.transport.HttpRequestProtocol;
import app.transport.HttpResponseProtocol;
import discovery.rpc.BaseFault;
import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import discovery.rpc.DeviceProperties;
import discovery.rpc.DeviceService;
import discovery.rpc.DeviceServiceApi;
import discovery.rpc.DeviceServiceClient;
import discovery.rpc.Dictionary;
import discovery.rpc.RegistrarClient;
import discovery.rpc.Route;
import discovery.rpc.SecurityLevel;
import discovery.rpc.ServiceId;
import discovery.rpc.ServiceRoute;
import discovery.rpc.ServiceRpcClient;
import discovery.rpc.TokenService;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import platform.PlatformManager;
import i.a.a.f.account.TokenProcessor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CymeRenUtil {

    private static final String LOG_TAG = "CymeRenUtil";

    /**
     * Replaces the device of the given callback with the current copy from the Registrar.
     * <p>
     * If the Registrar does not know the device, the callback is left unchanged.
     */
    public static void refreshDevice(final DeviceCallback deviceCallback) {

        // deviceCallback and its device must be non-null. A null or empty uuid gives no Registrar
        // lookup and leaves the callback unchanged.
        Device updatedDevice = getDeviceByUuid(deviceCallback.device.getUuid());

        if (updatedDevice == null) {
            Logger.logTrace(LOG_TAG, "Cannot refresh device " +
                    CymeRenUtil.describeDevice(deviceCallback.device) +
                    " as it is not present in Registrar.");
            return;
        }

        // Only if there is no error do we update the caller's device object.
        deviceCallback.setDevice(updatedDevice);
    }

    public static byte[] getUtf8Bytes(String str) {
        try {
            // UTF-8 is always supported by the JVM, so the checked exception cannot occur in
            // practice and is rethrown unchecked.
            return str.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks whether the given uuid is the uuid of the local device.
     * A null or empty uuid is never local.
     */
    public static boolean isLocalUuid(final String deviceUuid) {

        if (StringUtil.isNullOrEmpty(deviceUuid)) {
            return false;
        }

        final String localUuid = getLocalUuid();

        if (deviceUuid.equals(localUuid)) {
            return true;
        }

        return false;
    }

    /**
     * Various callers use this to reference the local device.
     *
     * @return The local uuid, or null.
     */
    public static String getLocalUuid() {

        // peekInstance may return null here, and then no uuid is local.
        PlatformManager platform = PlatformManager.peekInstance();

        if (platform != null) {
            return platform.getDeviceName();
        }

        return null;
    }

    /**
     * Fetch a Device object from the local Registrar.
     * <p>
     * Returns a {@link Device} object from Registrar if found, otherwise a null.
     */
    public static Device getDeviceByUuid(String deviceUuid) {
        // A null or empty uuid returns null without opening a Registrar connection.
        if (StringUtil.isNullOrEmpty(deviceUuid)) {
            return null;
        }

        Device device = null;
        ServiceConnector<DeviceService, RegistrarClient> dsConnection = null;
        try {
            dsConnection = getRegistrarConnection();
            device = getDevice(deviceUuid, dsConnection.getClient());
        } catch (TException e) {
            Logger.logDebug(LOG_TAG,
                    "Cannot obtain device object from Registrar, uuid=" + deviceUuid);
        } finally {
            // The connection is closed on every path. It can still be null when
            // getRegistrarConnection itself threw.
            if (dsConnection != null) {
                dsConnection.disconnect();
            }
        }

        return device;
    }



    /**
     * Commas become '?' so a sid cannot add extra fields to the comma-separated text built by
     * describeDescriptor.
     */
    private static String escapeSid(String sid) {
        return sid.replace(',', '?');
    }






    /**
     * Parses the {@link ServiceId} flags of the route and returns the corresponding priority level.
     * If the route does not have any priority flags set, a 0 is returned.
     */
    public static Integer getPriorityLevel(ServiceRoute route) {

        // The flags are checked in a fixed order, so a route with several priority flags gets the
        // level of the first one. Example: PUBLIC and ACCOUNT both set gives 100.
        final int flags = route.getFlags();

        if (FlagUtils.hasFlag(flags, ServiceId.PUBLIC)) return 100;
        else if (FlagUtils.hasFlag(flags, ServiceId.FAMILY)) return 1000;
        else if (FlagUtils.hasFlag(flags, ServiceId.ACCOUNT)) return 1337;

        return 0;
    }


    /**
     * Checks if a route meets a priority.
     *
     * @param priority priority to check against.
     *
     * @param route {@link discovery.rpc.ServiceRoute}
     *
     * @return true if route.priority <= param priority that route meets a priority.
     */
    public static boolean meetsPriority(ServiceRoute route, int priority) {

        // A lower level is less restricted: 0 none, 100 public, 1000 family, 1337 account.
        int routePriority = CymeRenUtil.getPriorityLevel(route);

        // #1 If priority input is 0, routes with priority 0 or 100 are accepted.
        if (priority == 0 &&
                (routePriority == 0 || routePriority == 100)) {
            return true;
        }

        // #2 Otherwise the route priority must not exceed the requested priority.
        return routePriority <= priority;

    }


    public static boolean hasAuthentication(ServiceRoute route) {
        return FlagUtils.hasFlag(route.getSecurityLevel(), SecurityLevel.AUTHENTICATION);
    }

    public static boolean hasEncryption(final int flags) {
        return FlagUtils.hasFlag(flags, SecurityLevel.ENCRYPTION);
    }

    public static boolean hasSigning(ServiceRoute route) {
        return FlagUtils.hasFlag(route.getSecurityLevel(), SecurityLevel.SIGNING);
    }


    public static boolean hasDefaultCapability(final int flags) {
        return FlagUtils.hasFlag(flags, SecurityLevel.DEFAULT);
    }



    /**
     * Checks whether any of the priority flags is set.
     */
    public static boolean hasCapabilityGroup(int serviceFlags) {
        // True when at least one of FAMILY, ACCOUNT or PUBLIC is set, which is the case where
        // getPriorityLevel is non-zero.
        return FlagUtils.containsAnyFlag(serviceFlags, new ServiceId[]{
                ServiceId.FAMILY, ServiceId.ACCOUNT, ServiceId.PUBLIC});
    }


    /**
     * Checks that neither of the relay-related flags is set.
     */
    public static boolean isNotRelayCapable(int serviceFlags) {
        return !FlagUtils.containsAnyFlag(serviceFlags, new ServiceId[]{
                ServiceId.EXTERNAL, ServiceId.RELAY});
    }



    /**
     * Builds a {@link ServiceRoute} object containing meta-data of the auth service.
     * @return {@link ServiceRoute} instance containing the auth service metadata.
     */
    public static ServiceRoute createAuthDescriptor() {
        ServiceRoute descriptor = new ServiceRoute();
        descriptor.name = "amzn.auth.in";
        descriptor.type = ServiceId.EXTERNAL.getValue();
        return descriptor;
    }

    /**
     * Establish a connected connection to the local Registrar.
     */
    public static ServiceConnector<DeviceService, RegistrarClient> getRegistrarConnection() {
        return getRegistrarClient(true);
    }

    /**
     * Creates a connection to the local Registrar, connecting it only when requested.
     */
    public static ServiceConnector<DeviceService, RegistrarClient> getRegistrarClient(final boolean isConnect) {
        // With isConnect false the caller must connect the returned connector itself; the caller
        // always owns the connector and must disconnect it.
        ServiceConnector<DeviceService, RegistrarClient> dsConnection = new ServiceConnector<DeviceService, RegistrarClient>(
                createRegistrarDescriptor(),
                new RegistrarClient.Factory());

        if (isConnect) {
            dsConnection.connectDefault();
        }

        return dsConnection;
    }

    /**
     * Extracts a device type from its {@link DeviceProperties} field.
     * @param device {@link discovery.rpc.Device} instance
     * @return the device's type, or null if the type property is not set.
     */
    public static String getDeviceType(Device device) {
        // Returns null, never an empty string, when extended info, dictionary, entries or the
        // value itself is missing.
        String deviceType = null;

        DeviceProperties extendedInfo = device.getExtendedInfo();
        if (extendedInfo == null) {
            return deviceType;
        }

        Dictionary dictionary = extendedInfo.getDictionary();
        if (dictionary == null) {
            return deviceType;
        }

        Map<String, String> entries = dictionary.getEntries();
        if (entries == null) {
            return deviceType;
        }

        deviceType = entries.get("dev.amazon.device.type");
        if (StringUtil.isNullOrEmpty(deviceType)) {
            deviceType = null;
        }

        return deviceType;
    }

    public static MultiServiceServer createServer(
            final DeviceHandler[] dataProcessors,
            final int threadCount) {

        return createServer(
                dataProcessors,
                threadCount,
                null);
    }

    /**
     * Creates a server instance with an array of {@link DeviceHandler} instances.
     *
     * @param dataProcessors array of data handlers
     * @param threadCount    thread count
     * @return an instance of {@link MultiServiceServer}
     */
    public static MultiServiceServer createServer(
            final DeviceHandler[] dataProcessors,
            final int threadCount,
            final Marker marker) {

        final List<DeviceHandler> deviceHandlers = new ArrayList<DeviceHandler>();

        // Null entries in the array are skipped; the array itself must be non-null.
        for (final DeviceHandler dataProcessor : dataProcessors) {
            if (dataProcessor != null) {
                deviceHandlers.add(dataProcessor);
                Logger.logWarn(LOG_TAG, "Adding processor to WPServer :" + dataProcessor + ": is data provider :" + dataProcessor.isAvailable());
            }
        }

        // PlatformManager must already exist here; peekInstance is dereferenced without a null
        // check.
        if (PlatformManager.peekInstance().hasService(TokenProcessor.class)) {
            // The token processor gets the original array, null entries included, not the filtered
            // list, and is added last.
            DeviceHandler tokenProcessor = PlatformManager.peekInstance().getService(TokenProcessor.class).process(dataProcessors, marker);
            if (tokenProcessor != null) {
                deviceHandlers.add(tokenProcessor);
            }
        }

        MultiServiceServer.Options options = new MultiServiceServer.Options(deviceHandlers);
        options.setThreadCount(threadCount);

        return new MultiServiceServer(options);
    }

    /**
     * This is a general utility method.
     *
     * @return Boolean is the Protocol is a WP supported Protocol.
     */
    public static boolean isKnownProtocol(final String protocolId) {

        // Only "bp", "cp" and "jp" are accepted, and createProtocol maps them to the binary,
        // compact and JSON protocols. Any other id, null included, is false.
        if ("bp".equals(protocolId)) return true;
        if ("cp".equals(protocolId)) return true;
        if ("jp".equals(protocolId)) return true;

        if ("sjp".equals(protocolId)) {
            Logger.logInfo(LOG_TAG, "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly");
            return false;
        }

        return false;
    }

    /**
     * Creates the protocol used for reading and writing connection headers.
     * <p>
     * The protocol is specifically intended for reading/writing the connection header only.
     */
    public static TProtocol createReadProtocol(final TTransport transport) throws TException {
        // Header reading must use the base transport, so a HeaderTransport wrapper is rejected.
        if (transport instanceof HeaderTransport) {
            throw new TException(
                    "Must use base layer transport for reading and writing connection headers");
        }
        return new HttpRequestProtocol(transport);
    }

    /**
     * Creates the protocol used for reading and writing response headers.
     */
    public static TProtocol createWriteProtocol(final TTransport transport) throws TException {
        if (transport instanceof HeaderTransport) {
            throw new TException(
                    "Must use base layer transport for reading and writing response headers");
        }
        return new HttpResponseProtocol(transport);
    }

    /**
     * Returns a {@link TProtocol} based on the input {@link String}.
     * <p>
     * If a protocol cannot be determined from the input, a null is returned.
     *
     * @param protocolId {@link String} id of the {@code TProtocol}.
     */
    public static TProtocol createProtocol(final String protocolId, final TTransport transport) {

        // Unknown ids return null rather than a default protocol, so callers must check the
        // result.
        if (StringUtil.isNullOrEmpty(protocolId) || !CymeRenUtil.isKnownProtocol(protocolId)) {
            return null;
        }

        if ("bp".equals(protocolId)) return new TBinaryProtocol(transport);
        if ("cp".equals(protocolId)) return new TCompactProtocol(transport);
        if ("jp".equals(protocolId)) return new TJSONProtocol(transport);

        return null; // UNSUPPORTED.
    }

    public static TProtocol createBinaryProtocol(final TTransport transport) {
        return new TBinaryProtocol(transport);
    }

    /**
     * Recover the published name of a callback descriptor.
     *
     * @param fullName String full name with prefix.
     *
     * @return String name without prefix.
     */
    public static String extractSuffix(final String fullName) {
        // Non-callback names are returned unchanged. For callback names the text after the last
        // '_' is returned, for example "wlink_cb_foo" gives "foo".
        if (!isCallbackName(fullName)) return fullName; // pass-through

        final String prefix = "_";
        int prefixCharIndex = fullName.lastIndexOf(prefix);
        // A callback name always contains '_' past index 0, so the index is positive here. A name
        // ending in '_' gives an empty string.
        return (prefixCharIndex > 0) ? fullName.substring(prefixCharIndex +1) : null;
    }

    /**
     * Truncates AppData to 1024 characters.
     */
    public static String truncateAppData(String appData, String tag) {
        // Example: a 1500-character value keeps its first 1024 characters. Null, empty and shorter
        // values are returned as given.
        if (!StringUtil.isNullOrEmpty(appData) && appData.length() > 1024) {
            Logger.logDebug(tag, String.format("AppData too long, truncating to supported length %d", 1024));
            appData = appData.substring(0, 1024);
        }

        return appData;
    }

    public static boolean isDeviceManagerUuid(final String uuid) {
        // A fresh descriptor is built on each call just to read its sid. The uuid may be null,
        // since equals is called on the descriptor's sid.
        if (createDeviceManagerDescriptor().getSid().equals(uuid)) {
            return true;
        }
        return false;
    }

    public static boolean isDeviceManagerDescriptor(final ServiceRoute serviceRoute) {
        if (serviceRoute != null) {
            return isDeviceManagerUuid(serviceRoute.name);
        }
        return false;
    }

    /**
     * Checks for callback-service-pattern.
     *
     * Names supposed to be matched are "wlink_cb_" followed by arbitrary string suffix.
     *
     * @return True if the service name starts with the callback service prefix
     */
    public static boolean isCallbackName(final String serviceName) {
        return  (!StringUtil.isNullOrEmpty(serviceName) &&
                serviceName.startsWith("wlink_cb_"));
    }

    /**
     * Checks whether the descriptor's sid is a callback service name.
     */
    public static boolean isCallbackDescriptor(final ServiceRoute serviceRoute) {
        if (serviceRoute != null) {
            return isCallbackName(serviceRoute.getSid());
        }
        return false;
    }

    /**
     * Checks that the sid is set and is not a callback service name.
     *
     * @param serviceRoute {@link discovery.rpc.ServiceRoute} instance to check
     * @return {@code true} if the provided descriptor is a non-callback service, other wise {@code false}
     */
    public static boolean isNonCallbackService(final ServiceRoute serviceRoute) {
        if (serviceRoute != null) {
            final String sid = serviceRoute.getSid();
            // Null, empty and callback-prefixed sids all return false.
            return !StringUtil.isNullOrEmpty(sid) && !sid.startsWith("wlink_cb_");
        }
        return false;
    }

    /**
     * Checks whether the device is the local device.
     */
    public static boolean isLocalDevice(final Device device) {

        // This uses getInstance, unlike the peekInstance calls elsewhere in this class.
        final PlatformManager platform = PlatformManager.getInstance();
        if (platform != null) return platform.isLocal(device);

        return false;
    }

    /**
     * Returns the priority level of a device: local devices and devices with the local
     * account hint get 1337, devices with the local family hint 1000, others 0.
     */
    public static int getDevicePriority(final Device device) {
        // The local device outranks everything; the same 1337 value as account-level routes is
        // used so device and route priorities compare directly.
        if (isLocalDevice(device)) {
            return 1337;
        }
        // Forces a refresh of the local device before its hints are compared.
        Device localDevice = getLocalDevice(true);
        String localAccountHint = localDevice.getAccountHint();
        String localFamilyHint = localDevice.getFamilyHint();
        // A null local hint never matches, so two devices that both lack a hint are not treated as
        // sharing an account or family.
        if (localAccountHint != null && localAccountHint.equals(device.getAccountHint())) {
            return 1337;
        }
        if (localFamilyHint != null && localFamilyHint.equals(device.getFamilyHint())) {
            return 1000;
        }
        return 0;
    }


    /**
     * Builds a new {@link ServiceRoute} containing the meta-data for connecting to the device
     * manager service.
     *
     * @return {@link ServiceRoute} instance containing the meta-data for connecting to the device manager service.
     */
    public static ServiceRoute createDeviceManagerDescriptor() {
        final ServiceRoute descriptor = new ServiceRoute();
        descriptor.name = "amzn.dmgr";
        descriptor.type = ServiceId.INTERNAL.getValue();
        // Version 2.2 of the device manager service is requested.
        descriptor.setMajorVersion((short) 2);
        descriptor.setMinorVersion((short) 2);
        return descriptor;
    }

    /**
     * Returns serviceConnector for device manager
     *
     * @param device {@link Device} instance
     */
    public static ServiceConnector<DeviceServiceApi, DeviceServiceClient> getDeviceManagerClient(final Device device) {
        return new ServiceConnector<DeviceServiceApi, DeviceServiceClient>(device, createDeviceManagerDescriptor(), new DeviceServiceClient.Factory());
    }

    /**
     * Connects to the DeviceManager associated with the specified device.
     *
     * @param device   {@link Device} instance
     * @param object   string passed to the connection
     * @param priority connection priority
     * @return true if a connection to the device manager of the device was obtained
     */
    public static boolean sendToDeviceManager(final Device device, final String object, final int priority) {
        // The connector is disconnected in finally on every path, success included, so the result
        // only reports whether a connection could be made.
        final ServiceConnector<DeviceServiceApi, DeviceServiceClient> serviceConnector = new ServiceConnector<DeviceServiceApi, DeviceServiceClient>(device, createDeviceManagerDescriptor(), new DeviceServiceClient.Factory());
        try {
            final DeviceServiceApi alias = serviceConnector.connect(object, null, priority);
            return (alias != null);
        } catch (TException e) {
            Logger.logDebug(LOG_TAG, "cannot connect to DeviceManager of device: " + describeDeviceLegacy(device));
        } finally {
            serviceConnector.disconnect();
        }
        return false;
    }

    public static String describeDescriptor(final ServiceRoute descriptor) {
        // Non-advertised descriptors give null instead of a description.
        return isAdvertised(descriptor) ?
                "sid:" + escapeSid(descriptor.getSid()) + ",aa:y"
                : null;
    }

    public static boolean isAdvertised(final ServiceRoute descriptor) {
        return FlagUtils.hasFlag(descriptor.getFlags(), ServiceId.ADVERTISED);
    }

    /**
     * Builds a new instance of a ServiceRoute that may be used to connect to the local registrar.
     */
    public static ServiceRoute createRegistrarDescriptor() {
        final ServiceRoute descriptor = new ServiceRoute();
        descriptor.name = "amzn.reg";
        // Registrar type and security are set as raw numbers, not through the enums used by the
        // other descriptors.
        descriptor.type = 3;
        descriptor.security = 1;
        return descriptor;
    }

    /**
     * Looks up the single service description matching the filter in the local Registrar.
     *
     * @return Non-null if exactly one description matches, otherwise a null.
     */
    public static ServiceRoute lookupDescription(final BaseFault filter) {

        // A filter without a device is rejected before any connection is opened.
        if (filter.getDevice() == null) {
            throw new IllegalArgumentException("Filter must specify device for description lookup");
        }

        List<ServiceRoute> descList = null;
        ServiceConnector<DeviceService, RegistrarClient> dsConnection = null;
        try {
            dsConnection = getRegistrarConnection();
            descList = dsConnection.getClient().getServicesByFilter(filter);
        } catch (TException e) {

            Logger.logInfo(LOG_TAG, "Failed to get Registrar Connection in description lookup", e);

        } finally {
            if (dsConnection != null) {
                dsConnection.disconnect();
            }
        }

        // Zero or several matches both give null, and so does a Registrar failure; callers cannot
        // tell these cases apart.
        return descList != null && descList.size() == 1
                ? descList.get(0)
                : null;
    }

    /**
     * Revoke the token held by the auth service of the local device for the given device.
     */
    public static void revokeToken(final Device device) throws TTransportException {

        ServiceRoute dsDesc = new ServiceRoute();
        dsDesc.name = "amzn.auth.in";
        dsDesc.type = ServiceId.INTERNAL.getValue();

        // The token is revoked through the local device's auth service, not through the remote
        // device.
        ServiceConnector<TokenService, ServiceRpcClient> dsConnection = new ServiceConnector<TokenService, ServiceRpcClient>(getLocalDevice(false), dsDesc, new ServiceRpcClient.ClientFactory());

        try {
            final TokenService client = dsConnection.connectDefault();
            boolean revoked = client.revokeToken(device.getUuid());

            Logger.logTrace(LOG_TAG, (revoked)
                    ? "Successfully revoked token for device: " + describeDevice(device)
                    : "No token to remove for: " + describeDevice(device));

        } catch (TException e) {
            // Every Thrift failure is rethrown as a transport exception, wrapping the cause.
            throw new TTransportException(e);
        } finally {
            dsConnection.disconnect();
        }

    }

    public static String describeDevice(final Device device) {
        if (device == null) {
            return "[device=null]";
        }
        return "[device: local=" + CymeRenUtil.isLocalDevice(device) + ", uuid=" + device.getUuid() + "]";
    }

    @Deprecated
    public static String describeDeviceLegacy(final Device device) {
        return describeDevice(device);
    }

    public static String describeDeviceFull(final Device device) {
        if (device == null) {
            return "[device=null]";
        }
        final StringBuffer sb = new StringBuffer(describeDevice(device));
        // The closing ']' from describeDevice is dropped so the routes go inside the same
        // brackets.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(", routes=").append(describeRoutes(device.getRouteInfo().getRoutes())).append("]");
        return sb.toString();
    }

    @Deprecated
    public static String describeDeviceFullLegacy(final Device device) {
        return describeDeviceFull(device);
    }

    public static String describeDeviceCallback(final DeviceCallback deviceCallback) {
        if (deviceCallback == null) {
            return "[devicecb=null]";
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("[devicecb: device=").append(describeDevice(deviceCallback.getDevice()))
                .append(", cb=").append(deviceCallback.getCallbackName())
                .append(", channel=").append(deviceCallback.getChannel())
                .append(", connInfo=").append(deviceCallback.getConnectionInfo())
                .append("]");
        return sb.toString();
    }

    private static String describeRoutes(final Map<String, Route> routes) {
        if (routes == null) {
            return "";
        }
        if (!routes.containsKey("inet")) {
            return routes.toString();
        }
        final Route inetRoute = routes.get("inet").copy();
        inetRoute.clearUri();
        final Map<String, Route> described = new LinkedHashMap<String, Route>(routes);
        described.put("inet", inetRoute);

        return described.toString();
    }

    /**
     * Returns the local device from the platform, or null if the platform is not available.
     */
    public static Device getLocalDevice(final boolean isForceRefresh) {

        PlatformManager service = PlatformManager.peekInstance();

        if (service != null) {
            return service.getLocalDevice(isForceRefresh);
        }

        return null;
    }

    /**
     * The service id of the device manager.
     *
     * @return String service id
     */
    public static String getDeviceManagerId() {
        return "amzn.dmgr";
    }

    /**
     * Fetches a device by uuid through the given Registrar client.
     */
    static Device getDevice(final String uuid, final DeviceService deviceRegistrarClient) throws TException {
        // The Registrar's exceptions are passed on unchanged; getDeviceByUuid handles them.
        return deviceRegistrarClient.getDevice(uuid);
    }
}
