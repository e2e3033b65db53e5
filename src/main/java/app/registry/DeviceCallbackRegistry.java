/*
 * Keeps, for a fixed set of callback interfaces chosen at construction, a set of device callbacks
 * each. addCallback accepts a callback only for an interface registered there and stores its
 * copy(); getCallbacks hands out a copy of a set; removeCallbacks prunes by service name across
 * all interfaces. getCallbacks, removeCallbacks and addCallback are synchronized on the instance,
 * so they run one at a time.
 */
package app.registry;

import app.util.Logger;
import app.util.StringUtil;
import app.util.CymeRenUtil;
import discovery.rpc.DeviceCallback;
import discovery.rpc.Service;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceCallbackRegistry {
    /**
     * Keys are the supported interfaces and do not change after construction; a value stays null
     * until the first callback for that key is added, and sets emptied by removeCallbacks stay in
     * place.
     */
    private final Map<Class<?>, Set<DeviceCallback>> callbacksByInterface = new HashMap<>();

    public DeviceCallbackRegistry(Class<?>[] callbackInterfaces) {
        if (callbackInterfaces != null && callbackInterfaces.length != 0) {
            int length = callbackInterfaces.length;
            for (int index = 0; index < length; index++) {
                Class<?> cls = callbackInterfaces[index];
                // A null value marks the interface as supported without allocating a set;
                // duplicate classes collapse to one key, and a null or empty array makes every
                // later addCallback fail.
                this.callbacksByInterface.put(cls, null);
            }
        }
    }

    /**
     * Both arguments must be non-null and the interface must be a key from the constructor; each
     * rejection is logged at trace level and gives false.
     */
    private boolean validateCallback(Class<?> callbackInterface, DeviceCallback deviceCallback) {
        if (callbackInterface == null || deviceCallback == null) {
            Logger.logTrace("DeviceCallbackRegistry", "Input callback interface or device callback is null, callbackInterface=" + callbackInterface + ", deviceCallback=" + CymeRenUtil.describeDeviceCallback(deviceCallback));
            return false;
        } else if (this.callbacksByInterface.containsKey(callbackInterface)) {
            return true;
        } else {
            Logger.logTrace("DeviceCallbackRegistry", "Input callback interface is not supported, callbackInterface=" + callbackInterface + ", deviceCallback=" + CymeRenUtil.describeDeviceCallback(deviceCallback));
            return false;
        }
    }

    public synchronized Set<DeviceCallback> getCallbacks(Class<?> callbackInterface) {
        if (callbackInterface == null) {
            Logger.logWarn("DeviceCallbackRegistry", "Input callback interface or device callback is null");
            return Collections.emptySet();
        } else if (!this.callbacksByInterface.containsKey(callbackInterface)) {
            return Collections.emptySet();
        } else {
            Set<DeviceCallback> callbacks = this.callbacksByInterface.get(callbackInterface);

            if (callbacks == null || callbacks.isEmpty()) {
                return Collections.emptySet();
            }
            Logger.logTrace("DeviceCallbackRegistry", "Interface=" + callbackInterface.getName() + " has callbacks=" + callbacks.size());
            // A new HashSet is returned, so callers can iterate or modify it while other threads
            // add or remove callbacks.
            return new HashSet<>(callbacks);
        }
    }

    public synchronized void removeCallbacks(String serviceName) {
        for (Map.Entry<Class<?>, Set<DeviceCallback>> entry : callbacksByInterface.entrySet()) {
            Class<?> callbackInterface = entry.getKey();
            Set<DeviceCallback> callbacks = entry.getValue();
            if (callbacks == null) {
                continue;
            }
            Iterator<DeviceCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                DeviceCallback deviceCallback = iterator.next();
                Service service = deviceCallback.getService();
                // A callback whose service is null is removed whatever serviceName is.
                if (service == null) {
                    Logger.logWarn("DeviceCallbackRegistry", "Removing device callback, callbackInterface=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", deviceCallback=" + CymeRenUtil.describeDeviceCallback(deviceCallback));
                    iterator.remove();
                } else {
                    // Example with serviceName "audio": a service named "audio.out" is removed and
                    // one named "video" is kept; with a null or empty serviceName only callbacks
                    // whose service name is null or empty are removed.
                    String serv = service.getServiceName();
                    // A callback is removed when its service has no name or its name contains the given one
                    if (!StringUtil.isNullOrEmpty(serv)
                            && (StringUtil.isNullOrEmpty(serviceName) || !serv.contains(serviceName))) {
                        continue;
                    }
                    Logger.logWarn("DeviceCallbackRegistry", "Removing device callback, callbackInterface=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", deviceCallback=" + CymeRenUtil.describeDeviceCallback(deviceCallback));
                    iterator.remove();
                }
            }
        }
    }

    public synchronized boolean addCallback(Class<?> callbackInterface, DeviceCallback deviceCallback) {
        Logger.logWarn("DeviceCallbackRegistry", "Adding callback, type=" + (callbackInterface == null ? "null" : callbackInterface.getName()) + ", callback=" + CymeRenUtil.describeDeviceCallback(deviceCallback));
        if (validateCallback(callbackInterface, deviceCallback)) {
            Set<DeviceCallback> callbacks = callbacksByInterface.get(callbackInterface);
            if (callbacks == null) {
                callbacks = new HashSet<>();
                callbacksByInterface.put(callbackInterface, callbacks);
            }
            // The set holds deviceCallback.copy(), not the caller's object, so HashSet duplicate
            // detection and later removal apply to the copy; true is returned even when an equal
            // callback was already present.
            callbacks.add(deviceCallback.copy());
            return true;
        }
        Logger.logTrace("DeviceCallbackRegistry", "Invalid input parameters, skip addDeviceCallback");
        return false;
    }
}
