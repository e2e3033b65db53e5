/*
 * Declares the eleven device-service operations that DeviceServiceClient runs as remote calls; the
 * interface holds no state or defaults of its own.
 */
package discovery.rpc;

import java.util.List;

/**
 * Calls offered by the device service.
 */
public interface DeviceServiceApi {

    /**
     * Only this method declares o.a.b.h_2, so the signatures of the other ten show no checked
     * exception.
     */
    public DeviceServiceList exchangeDeviceServices(final DeviceServiceList services, final String appId) throws o.a.b.h_2;

    public UserInfo getCurrentUserInfo(final boolean listenMe);

    public void remoteServicesFound(final Device from, final List<Service> services, final String appId);

    public void registerUserListener(final DeviceCallback callback, final boolean identifyMe);

    public DeviceServiceList getDeviceServicesBySid(final String sid);

    public void remoteServicesLost(final Device from, final List<Service> services, final String appId);

    public void deregisterUserListener(final DeviceCallback callback);

    public DeviceCallback getDataExporterFor(final String sid);

    public DeviceServiceList getDeviceServices();

    public Service getLocalService(final String sid);

    public Device getFullDeviceInfo();

}
