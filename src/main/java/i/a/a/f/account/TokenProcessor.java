/*
 * Service contract that returns one DeviceHandler for an array of handlers and a Marker.
 */
package i.a.a.f.account;

import app.registry.DeviceHandler;
import app.spi.Marker;
import platform.PlatformService;

public interface TokenProcessor extends PlatformService {
    DeviceHandler process(DeviceHandler[] handlers, Marker marker);
}
