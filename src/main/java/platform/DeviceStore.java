package platform;

import discovery.rpc.Service;

import java.util.List;

/**
 * Store type that HandlerProvider returns. It saves and reads back service routes per identifier
 * and records a listening port.
 */
public interface DeviceStore {

    long insertRoutes(String identifier, List<Service> services);

    void setListeningPort(int port);

    boolean isRegistered(String identifier);

    List<Service> getRoutes(String identifier);
}
