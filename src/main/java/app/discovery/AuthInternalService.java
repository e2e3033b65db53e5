/*
 * Token service for local callers that forwards each call to the DeviceAuthManager it shares with
 * AuthExternalService. For token creation, the caller identity comes from getCurrentDeviceId,
 * which inspects the transport serving the current request.
 */
package app.discovery;

import app.core.errors.ServiceException;
import app.core.manager.PlatformCoreManager;
import app.core.manager.ServiceBase;
import app.registry.MultiServiceServer;
import app.transport.CacheTransport;
import app.transport.HeaderTransport;
import app.transport.WrappedTransportException;
import discovery.rpc.AuthResult;
import discovery.rpc.AuthToken;
import discovery.rpc.Device;
import discovery.rpc.TokenServiceProcessor;
import discovery.rpc.Service;
import discovery.rpc.ServiceId;
import discovery.rpc.TokenService;

import java.util.Map;

/**
 * Token service for local callers; tokens are issued for the device of the
 * current transport.
 *
 */
public class AuthInternalService extends ServiceBase
    implements TokenService {

    public static final Service descriptor = new Service();
    static {
        descriptor.name = "amzn.auth.in";
        descriptor.id = ServiceId.INTERNAL_AUTH.getValue();
    }

    DeviceAuthManager deviceManager;
    
    public AuthInternalService(DeviceAuthManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Resolves the caller. A HeaderTransport reports its own device id, calls with no transport or
     * over the cache transport count as the local platform package, and any other transport type
     * yields null.
     */
    private String getCurrentDeviceId() {
        o.a.b.p.e transport = MultiServiceServer.getCurrentTransport();

        if (transport instanceof HeaderTransport) {
            return ((HeaderTransport) transport).getDeviceId();
        }

        // Null and cache transports both map to the package name, so all local callers share one
        // identity.
        if (transport == null || transport instanceof CacheTransport) {
            return PlatformCoreManager.getInstance().getPackageName();
        }

        return null;
    }

    @Override
    public AuthResult checkToken(
            AuthToken token, 
            String deviceId,
            String serviceName,
            int serviceId)
            throws ServiceException, WrappedTransportException {

        // Checks are forwarded as given; unlike token creation, the device id here comes from the
        // caller's argument, not from the transport.
        return deviceManager.checkToken(token,
                                        deviceId,
                                        serviceName,
                                        serviceId);
    }

    @Override
    public AuthToken getTokenForInternalRoute(Service service)
            throws o.a.b.h_2 {

        // Both token-creation paths add the caller id derived from the transport, which is null
        // for transport types that are not recognised.
        return deviceManager.createInternalToken(service, getCurrentDeviceId());
    }

    @Override
    public AuthToken getToken(Service service, Device device, boolean encrypted)
            throws o.a.b.h_2 {
        return deviceManager.createTokenForDevice(service, device, encrypted, getCurrentDeviceId());
    }

    @Override
    public boolean revokeToken(String deviceId) {
        // Revocation removes the whole device entry and returns whatever the manager reports for
        // that removal.
        return deviceManager.removeDevice(deviceId);
    }

    @Override
    public Map<String, Integer> getCurrentAuths() {
        return deviceManager.getAccessLevels();
    }

    @Override
    public Object getExtra() {
        return this;
    }

    @Override
    public o.a.b.i_2 getSession() {
            return new TokenServiceProcessor<AuthInternalService>(this);
    }

    @Override
    public Service registerCallbacks() {
        return descriptor;
    }
}
