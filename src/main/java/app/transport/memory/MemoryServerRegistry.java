/*
 * Keeps a synchronized map from service ID to running server transport, so that a client transport
 * can hand a freshly paired peer to the server listening under the same ID. Servers add themselves
 * when started and remove themselves when closed, and delivery fails with an error while no server
 * is registered for the ID.
 */
package app.transport.memory;

import java.util.HashMap;
import java.util.Map;

import o.a.b.p.f;

public class MemoryServerRegistry {
    private final Map<String, MemoryServerTransport> servers = new HashMap<String, MemoryServerTransport>();

    MemoryServerRegistry() {
    }

    /**
     * A null transport or null ID is ignored without error. A second server under an already used
     * ID replaces the earlier entry.
     */
    public synchronized void register(MemoryServerTransport transport) {
        if (transport == null || transport.getServiceId() == null) return;
        servers.put(transport.getServiceId(), transport);
    }

    /**
     * Checks run in order: null input and an ID mismatch give code 0, and an unknown ID gives code
     * 1. Errors from the server's queue propagate unchanged.
     */
    public synchronized void deliverConnection(String serviceId, MemoryTransport transport) throws f {
        if (serviceId == null || transport == null) {
            throw new f(0,
                    "Invalid input when adding incoming connection");
        }
        if (!serviceId.equals(transport.getServiceId())) {
            throw new f(0,
                    "Service ID's don't match when adding incoming connection");
        }
        if (!servers.containsKey(serviceId)) {
            throw new f(1, "Server socket is not running");
        }
        servers.get(serviceId).offerConnection(transport);
    }

    public synchronized void unregister(MemoryServerTransport transport) {
        if (transport == null || transport.getServiceId() == null) return;
        // The two-argument remove only deletes the entry if it still maps to this transport, so an
        // older server cannot evict a newer one registered under the same ID.
        servers.remove(transport.getServiceId(), transport);
    }
}
