/*
 * Authorization service for remote devices. Calls are accepted only from transports other than the
 * cache transport and are passed, with the transport's header, to the DeviceAuthManager shared
 * with AuthInternalService. The static descriptor names the service, sets external-encryption
 * security and version 5.5, and is what registerCallbacks hands to ServiceBase.
 */
package app.discovery;

import app.core.manager.ServiceBase;
import app.registry.MultiServiceServer;
import app.transport.CacheTransport;
import app.transport.HeaderTransport;
import discovery.rpc.AuthParameters;
import discovery.rpc.Device;
import discovery.rpc.ExternalAuthApi;
import discovery.rpc.FeatureFlags;
import discovery.rpc.ReturnAuthParameters;
import discovery.rpc.SecurityLevel;
import discovery.rpc.Service;
import discovery.rpc.ServiceId;
import discovery.rpc.ServiceProcessor;

/**
 * This service authorizes remote devices.
 *
 */
public class AuthExternalService extends ServiceBase implements ExternalAuthApi {

    public static final Service descriptor = new Service();
    static {
        descriptor.name = "amzn.auth.ex";
        descriptor.id = ServiceId.EXTERNAL_AUTH.getValue();
        descriptor.securityLevel = SecurityLevel.EXTERNAL_ENCRYPTION.getValue();
        descriptor.flags = FeatureFlags.DEFAULT.getValue();
        descriptor.setMajorVersion((short) 5);
        descriptor.setMinorVersion((short) 5);
    }

    DeviceAuthManager deviceManager;

    public AuthExternalService(DeviceAuthManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public ReturnAuthParameters authorizeDevice(
            AuthParameters parameters,
            Device device) throws o.a.b.h_2 {
        o.a.b.p.e transport = MultiServiceServer.getCurrentTransport();
        // Calls that arrive over the in-process cache transport are rejected, so internal callers
        // cannot authorize devices through this service.
        if (transport instanceof CacheTransport) {
            throw new o.a.b.h_2("Should not be calling authorizeDevice internally!");
        } else {
            // Any other transport must be a HeaderTransport for this cast to succeed; a null
            // transport goes through as a null header.
            HeaderTransport header = (HeaderTransport) transport;
            return deviceManager.authorizeDevice(parameters, device, 0L, header);
        }
    }

    @Override
    public Object getExtra() {
        return this;
    }

    @Override
    public o.a.b.i_2 getSession() {
        // Each call builds a new processor that wraps this instance.
        return new ServiceProcessor<ExternalAuthApi>(this);
    }

    @Override
    public Service registerCallbacks() {
        return descriptor;
    }
}
