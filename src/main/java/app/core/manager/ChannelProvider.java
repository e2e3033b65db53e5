/*
 * Platform service contract that hands out a TokenStore router and a SettingsStore descriptor.
 */
package app.core.manager;

import platform.PlatformService;
import platform.SettingsStore;
import platform.TokenStore;

public interface ChannelProvider extends PlatformService {
    
    TokenStore getRouter();
    
    SettingsStore getDescriptor();

}
