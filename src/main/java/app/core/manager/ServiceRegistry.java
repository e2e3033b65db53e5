/*
 * Platform provider that also supplies session listeners and named services; PlatformCoreManager
 * merges these services into its system server.
 */
package app.core.manager;

import app.discovery.DiscoveryListener;
import platform.PlatformInterface;
import platform.PlatformProvider;

import java.util.Map;

public interface ServiceRegistry<T extends PlatformInterface<?>> extends PlatformProvider<T> {

    Map<String, DiscoveryListener> getSessions();
    
    Map<String, ServiceBase> getServices();

}
