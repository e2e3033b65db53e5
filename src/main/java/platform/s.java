/*
 * Default provider built on PlatformBase that offers no services of its own, so the manager's
 * fallback lookups always miss. Both constructors end in setup.
 */
package platform;

import app.core.manager.ServiceBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Default platform provider; PlatformManager loads this class by name.
 */
public class s extends PlatformBase {

    public s(PlatformConfig config) {
        setup(config);
    }

    public s(PlatformHost host) {
        // Throws ClassCastException when the host is not a PlatformConfig.
        this((PlatformConfig) host);
    }

    @Override
    public <F extends PlatformService> F getProviderService(Class<F> serviceClass) {
        // Always throws, matching supportsService returning false, so PlatformManager never
        // reaches this after checking support first.
        throw new ServiceNotFoundException();
    }

    @Override
    public <F extends PlatformService> boolean supportsService(Class<F> serviceClass) {
        return false;
    }

    @Override
    public Map<String, ServiceBase> getServices() {
        return new HashMap<String, ServiceBase>();
    }
}
