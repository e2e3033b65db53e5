// Stand-in for Connect SDK (cast devices), which is not served: keeps the registered listeners. No
// discovery protocol runs here, so no device is ever found. Only the members the player's cast
// dialogs call.
package com.connectsdk.discovery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DiscoveryManager {
    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();

    private DiscoveryManager() {
    }

    public static synchronized DiscoveryManager getInstance() {
        // Made on first call here; Connect SDK's getInstance throws until
        // DiscoveryManager.init(Context) has run.
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }
}
