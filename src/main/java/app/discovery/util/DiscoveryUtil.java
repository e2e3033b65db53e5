package app.discovery.util;

import app.core.manager.PlatformCoreManager;
import app.discovery.DeviceEventListener;
import app.discovery.DiscoveryListener;
import app.discovery.DiscoveryStore;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.StringUtil;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.DeviceService;
import discovery.rpc.DeviceServiceApi;
import discovery.rpc.DeviceServiceClient;
import discovery.rpc.DeviceServiceList;
import discovery.rpc.ServiceRoute;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that exchange service lists with remote devices and turn the differences into
 * device and service callbacks on a DeviceEventListener.
 */
public class DiscoveryUtil {

	/**
     * Exchange services with remote device.
     * 
     * @param ip The channel whose route is kept for the remote device.
     * @param remote The remote device.
     * @param explorer The Discovery Listener
     * @return returns the Service List response from the remote device, or null on failure
     */
    public static DeviceServiceList exchangeServices(final String ip, final Device remote, final DiscoveryListener explorer) {
        // START and END phases share the explorer id in the key, so each exchange logs as one
        // timed span; END is in the finally block so it is logged on failure too.
        Logger.logPhase(DiscoveryUtil.class.getSimpleName(), "ExchangeServices_" + explorer.getId(), "Perf Logging", Logger.LogHandler.LogPhase.START);
        DeviceServiceList deviceServicesResponse = null;
        ServiceConnector<DeviceServiceApi, DeviceServiceClient> serviceConnector = null;
        try {

            // The connector is assigned before connecting, so the finally block can still
            // disconnect it if connectDefault or the exchange throws.
            serviceConnector = CymeRenUtil.getDeviceManagerClient(remote);
            DeviceServiceClient deviceManagerClient = serviceConnector.connectDefault();

			// Populate services for local device
            List<ServiceRoute> serviceRoutes = PlatformCoreManager.peekInstance().getRegistrar().listServices();
            final DeviceServiceList localDeviceServices = new DeviceServiceList(CymeRenUtil.getLocalDevice(false), serviceRoutes);

			// Issue RPC request
            deviceServicesResponse = deviceManagerClient.exchangeDeviceServices(localDeviceServices, explorer.getId());

			// Keep only the route of the channel used for the exchange
            if (deviceServicesResponse != null) {
                // All routes on the returned client are cleared first, then only the route for the
                // channel used is copied from the remote device. If remote has no route for ip,
                // the key is set with a null value.
                deviceServicesResponse.getClient().setRoutes(null);
                deviceServicesResponse.getClient().setRoute(ip, remote.getRoutes().get(ip));
            }

        } catch (final Exception ex) {
			//Unable to obtain device information
            Logger.logInfo(DiscoveryUtil.class.getSimpleName(), "Failed to obtain device information for :" + remote.getUuid() + ". Adding to failed devices list", ex);
            // Any exception, including a failure while trimming routes, gives a null result, which
            // the caller treats as a failed attempt.
            deviceServicesResponse = null;
        } finally {
            if (serviceConnector != null) {
                serviceConnector.disconnect();
            }
            Logger.logPhase(DiscoveryUtil.class.getSimpleName(), "ExchangeServices_" + explorer.getId(), "Perf Logging", Logger.LogHandler.LogPhase.END);
        }
        return deviceServicesResponse;
    }

    /**
     * Exchange services with remote device, retrying on failure.
     * 
     * @param remote The remote device.
     * @param facilitator The listener notified of device and service changes.
     * @param ip The channel whose route is kept for the remote device.
     * @param explorer The Discovery Listener
     * @param discoveryStore The store of known services.
     * @return returns the platform id of the remote device, or null if all attempts failed
     */
    public static String exchangeServicesWithRetry(final Device remote, final DeviceEventListener facilitator, final String ip,
            final DiscoveryListener explorer, final DiscoveryStore discoveryStore) {
        // onDeviceLost is called on the facilitator before any exchange; if all three attempts
        // fail, onDeviceFound is called at the end.
        facilitator.onDeviceLost(explorer, remote);

        // The previously stored services are read before the exchange, so updateServices can
        // compare them with the new list.
        final List<ServiceRoute> oldServices = discoveryStore.getServices(remote.getUuid());

        // Up to three attempts (i = 0..2) with no delay between them; the first non-null response
        // ends the loop.
        for (int i = 0; i < 3; i++) {
            Logger.logTrace(DiscoveryUtil.class.getSimpleName(), "Exchange services Attempt: " + i);

            final DeviceServiceList deviceServices = exchangeServices(ip, remote, explorer);
            if (deviceServices != null) {
                // The static getService is called and its result is discarded.
                DiscoveryStore.getService(remote.getUuid(), deviceServices.getServices());

                updateServices(facilitator, explorer, remote, oldServices, deviceServices.getServices());
                final String remoteId = deviceServices.getClient().getPlatformId();
                Logger.logWarn(DiscoveryUtil.class.getSimpleName(),
                        String.format("Succeed in exchanging services. Remote device: %s; Remote Service: %s", CymeRenUtil.describeDeviceFullLegacy(remote),
                                deviceServices.getServices()));
                // This is the platform id of the client in the response, which may differ from
                // remote.getUuid().
                return remoteId;
            }
        }
        Logger.logWarn(DiscoveryUtil.class.getSimpleName(), String.format("Failed in exchanging services. Remote device: %s", CymeRenUtil.describeDeviceFullLegacy(remote)));
        facilitator.onDeviceFound(explorer, remote);
        return null;

    }

    /**
     * @param device The found device.
     * @param discoveryStore The store of known services.
     * @param facilitator The listener notified of device and service changes.
     * @param explorer The Discovery Listener
     * @param routeAdded Whether a route was added to the device.
     * @return the uuid of the device
     */
    public static String handleDeviceFound(final Device device, final DiscoveryStore discoveryStore, final DeviceEventListener facilitator, final DiscoveryListener explorer,
            final boolean routeAdded) {
        // Both branches set the device uuid, so this method never returns null.
        String hash = null;

		// No new information about the device.
        if (!facilitator.onDeviceLost(explorer, device) && !routeAdded) {
            Logger.logWarn(DiscoveryUtil.class.getSimpleName(), "Device found did not have new information. Skipping service found update for :" + device.getUuid());
            hash = device.getUuid();
        } else {
            final List<ServiceRoute> lostServices = discoveryStore.getServices(device.getUuid());
            
            // The stored list must not be null, since size() is called on it with no check.
            Logger.logWarn(DiscoveryUtil.class.getSimpleName(), "Device found with known services. Services Count: " + lostServices.size());

            // Notify each known service of this device.
            for (final ServiceRoute sr : lostServices) {
                facilitator.onServiceLost(explorer, sr, device);
            }

            hash = device.getUuid();
        }
        return hash;
    }

    /**
     * @param device The found device.
     * @param ip The service hash of the device.
     * @param discoveryStore The store of known services.
     * @param facilitator The listener notified of device and service changes.
     * @param explorer The Discovery Listener
     * @param routeAdded Whether a route was added to the device.
     * @return the uuid of the device, or null if the service hash is unknown
     */
    public static String handleServiceHash(final Device device, final String ip, final DiscoveryStore discoveryStore, final DeviceEventListener facilitator, final DiscoveryListener explorer,
            final boolean routeAdded) {
        // Check service hash to see if it is present in our database
        final List<ServiceRoute> servicesByHash = discoveryStore.loadServices(ip);
        // An empty result for this hash returns null, so the caller can tell an unknown hash from
        // a handled device.
        if (servicesByHash.isEmpty()) {
            //Service hash is not present in our database
            Logger.logDebug(DiscoveryUtil.class.getSimpleName(), "Service hash not present in database for Device: " + CymeRenUtil.describeDeviceFullLegacy(device));
            return null;
        }

        //Get services from database for current device
        final List<ServiceRoute> servicesByDevice = discoveryStore.getServices(device.getUuid());

        // Sort the services of the device before comparing
        DiscoveryStore.sortServices(servicesByDevice);

        if (servicesByDevice.equals(servicesByHash)) {
            return handleDeviceFound(device, discoveryStore, facilitator, explorer, routeAdded);
        } else {
            // When the lists differ, the device callback runs first, then the stored-only
            // services, then every service for the hash.
            facilitator.onDeviceLost(explorer, device);

            Set<ServiceRoute> removedServices = new HashSet<ServiceRoute>();
            // now remove the services.

            if (!servicesByDevice.isEmpty()) {
                // This is a set difference: services stored for the device but absent under the
                // hash. For example, stored {A,B} and hash {B,C} gives {A}.
                removedServices.addAll(servicesByDevice);
                removedServices.removeAll(servicesByHash);
                Logger.logTrace(DiscoveryUtil.class.getSimpleName(), "Remove Service Size: " + removedServices.size());
                for (final ServiceRoute svcs : removedServices) {
                    facilitator.onServiceFound(explorer, svcs, device);
                }
            }

            // Every service under the hash is passed on, including those already stored, not only
            // the new ones.
            for (final ServiceRoute svcs : servicesByHash) {
                facilitator.onServiceLost(explorer, svcs, device);
            }

            return device.getUuid();
        }
    }

    /**
     * @param facilitator The listener notified of service changes.
     * @param explorer The Discovery Listener
     * @param device The remote device.
     * @param oldServices The services previously known for the device.
     * @param addedServices The services now reported by the device.
     */
    public static void updateServices(final DeviceEventListener facilitator, final DiscoveryListener explorer, final Device device, final List<ServiceRoute> oldServices,
            final List<ServiceRoute> addedServices) {
        // This method does the same diff as handleServiceHash. Old entries missing from the new
        // list go to onServiceFound, then every new entry goes to onServiceLost.
        Set<ServiceRoute> removedServices = new HashSet<ServiceRoute>();

        // A null or empty old list skips the diff, so only the new services are reported.
        if (oldServices != null && !oldServices.isEmpty()) {

            removedServices.addAll(oldServices);

            if (addedServices != null && !addedServices.isEmpty()) {
                removedServices.removeAll(addedServices);
            }

            Logger.logTrace(DiscoveryUtil.class.getSimpleName(), "toRemove size=" + removedServices.size());

            //Notify the removed services
            for (ServiceRoute svcs : removedServices) {
                facilitator.onServiceFound(explorer, svcs, device);
            }
        }

        if (addedServices != null && !addedServices.isEmpty()) {
            // Notify the added services
            for (final ServiceRoute sr : addedServices) {
                facilitator.onServiceLost(explorer, sr, device);
            }
        }
    }

    /**
     * @param explorer The Discovery Listener
     * @param facilitator The listener notified of device changes.
     * @param deviceService The source of known devices.
     */
    public static void handleLostDevices(final DiscoveryListener explorer, final DeviceEventListener facilitator, final DeviceService deviceService) {
        List<Device> knownDevices = null;
        try {
            // A failure to list devices is only logged; it then runs the same way as an empty
            // list.
            knownDevices = deviceService.getDevicesByFilter(null);
        } catch (Exception ex) {
            Logger.logInfo(DiscoveryUtil.class.getSimpleName(), "Exception when getting known devices from registrar", ex);
        }
        if (knownDevices != null && !knownDevices.isEmpty()) {
            for (final Device dv : knownDevices) {
                // The local device is skipped, and only devices with a route matching this
                // explorer's transport are reported.
                if (!CymeRenUtil.isLocalDevice(dv)) {
                    if (isOnTransport(dv, explorer.getId())) {
                        facilitator.onDeviceFound(explorer, dv);
                    }
                }
            }
            return;
        }
        Logger.logTrace(DiscoveryUtil.class.getSimpleName(), "No known devices present. Not handling devices lost.");
    }

    /**
     * Check if the device has inet address
     * 
     * @param device The device to check.
     * @return true if the device has inet uri
     */
    public static boolean hasInetAddress(Device device) {
        // This checks only that an "inet" key exists; the route value itself may still be null.
        return device != null && device.getRoutes() != null && device.getRoutes().containsKey("inet");
    }

    /**
     * Check if the device is on the given transport
     */
    private static boolean isOnTransport(Device device, String transport) {
        //only mdns and tcomm are checked, so either check for inet address or cloud address
        if ("mdns".equals(transport)) {
            // Only the "mdns" and "tcomm" transports are mapped; any other id returns false, so
            // its devices are never reported.
            return hasInetAddress(device);
        } else if ("tcomm".equals(transport)) {
            return hasCloudAddress(device);
        }
        return false;
    }

    /**
     * Check if the device has cloud address
     */
    public static boolean hasCloudAddress(Device device) {
        // Unlike hasInetAddress, the cloud route must also carry a URI that is not empty.
        return device != null && device.getRoutes() != null && device.getRoutes().containsKey("cloud") && !StringUtil.isNullOrEmpty(device.getRoutes()
                .get("cloud").getUri());
    }
}
