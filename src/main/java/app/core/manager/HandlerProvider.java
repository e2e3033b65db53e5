/*
 * Platform service contract giving access to a DeviceStore handler.
 */
package app.core.manager;

import platform.DeviceStore;
import platform.PlatformService;

public interface HandlerProvider extends PlatformService {

    DeviceStore getHandler();
    
}
