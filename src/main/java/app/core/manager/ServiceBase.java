/*
 * Base for platform services. Each subclass supplies its Service descriptor, calls that arrive
 * over the "cache" channel are allowed outright, and changes to a device's service list are
 * forwarded to the core manager's registrar.
 */
package app.core.manager;

import app.registry.AbstractServiceHandler;
import app.registry.ServiceHandler;
import app.transport.InternalChannelFactory;
import discovery.rpc.DeviceService;
import discovery.rpc.Service;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ServiceBase extends AbstractServiceHandler {

    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

    protected ServiceBase() {
        super(null);
        // registerCallbacks runs before the subclass constructor body, so an override must not
        // rely on instance fields; the auth services return a static descriptor instead.
        description = registerCallbacks();
    }
    
    public abstract Service registerCallbacks();
    
    @Override
    public ServiceHandler.AccessPolicy checkAccess(InternalChannelFactory channel) {
        if (channel.getName().equals("cache")) { return ServiceHandler.AccessPolicy.ALLOW; }
        return ServiceHandler.AccessPolicy.DEFAULT;
    }
    
    @Override
    public void onServicesChanged(DeviceService device, List<String> services) {
        PlatformCoreManager.getInstance().getRegistrar().addStartableServices(description, services);
    }

    @Override
    public int getState() {
        return TIMEOUT_MILLIS;
    }

}
