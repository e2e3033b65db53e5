/*
 * Sends the local device and its registered services to a remote device. findRelayTarget collects
 * the list through the default registrar client. relayToService connects to the remote
 * device-manager descriptor and passes that list to exchangeDeviceServices. Each failure becomes a
 * false result, and every connector obtained is disconnected in a finally block. ServiceConnector
 * calls relayToService after a 505 response.
 */
package app.util;

import discovery.rpc.Device;
import discovery.rpc.DeviceService;
import discovery.rpc.DeviceServiceApi;
import discovery.rpc.DeviceServiceClient;
import discovery.rpc.DeviceServiceList;
import discovery.rpc.RegistrarClient;
import discovery.rpc.Service;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes the local device and its services known to a remote device.
 */
public class DeviceRelay {
    /**
     * Ten seconds in milliseconds (10000); relayToService casts it to int and passes it to
     * connect(int).
     */
    private static final long TIMEOUT_MILLIS =
        TimeUnit.SECONDS.toMillis(10);

    /**
     * Returns null when there are no local services, when the local UUID maps to no device, or
     * when an o.a.b.h_2 is thrown.
     */
    private static DeviceServiceList findRelayTarget() {
        ServiceConnector<DeviceService, RegistrarClient>
            discoveryConnector = null;
        try {
            discoveryConnector = CymeRenUtil.getDefaultRegistrarClient();
            DeviceService discoveryClient = discoveryConnector.getClient();
            List<Service> localServices = discoveryClient.listServices();

            if (localServices == null || localServices.isEmpty()) {
                return null;
            }

            Device thisDevice = discoveryClient.getDevice(CymeRenUtil.getLocalUuid());

            if (thisDevice == null) {
                return null;
            }

            return new DeviceServiceList(thisDevice, localServices);
        } catch (o.a.b.h_2 e) {
            return null;
        } finally {
            // The connector is non-null only once getDefaultRegistrarClient has returned one, so
            // whatever was obtained is released on every path.
            if (discoveryConnector != null) {
                discoveryConnector.disconnect();
            }
        }
    }

    /**
     * Attempts to send the local device and its services to a remote device.
     *
     * @param device device to register with
     * @param transport transport used to relay
     * @return true if relay is successful
     */
    public static boolean relayToService(Device device, String transport) {
        if (device == null || StringUtil.isNullOrEmpty(transport)) {
            return false;
        }

        String internalTransport =
            TransportUtil.toInternalServiceName(transport);

        // The caller's transport name must map to a non-empty internal service name; otherwise
        // nothing is sent.
        if (StringUtil.isNullOrEmpty(internalTransport)) {
            return false;
        }

        DeviceServiceList serviceList = findRelayTarget();

        if (serviceList == null) {
            return false;
        }

        Service service = CymeRenUtil.createDeviceManagerDescriptor();
        ServiceConnector
            connector = new ServiceConnector<>(device, service,
                                               new DeviceServiceClient.Factory());

        // The raw connector returns an untyped client, so it is cast to DeviceServiceApi; an
        // o.a.b.h_2 from connecting or exchanging gives false.
        try {
            ((DeviceServiceApi) connector.connect((int) TIMEOUT_MILLIS))
                     .exchangeDeviceServices(serviceList, internalTransport);
            return true;
        } catch (o.a.b.h_2 e) {
            return false;
        } finally {
            connector.disconnect();
        }
    }
}
