/*
 * Handler that ServiceFilterProcessor calls. Adding or removing a filter sends no reply, while
 * refresh's boolean is returned to the caller.
 */
package discovery.rpc;

import java.util.Map;

/**
 * Explorer filter handler.
 */
public interface ServiceFilterHandler {

  void removeServiceFilter(Map<String, String> filter, DeviceCallback callback);

  boolean refresh(Map<String, String> interfaces, DeviceCallback callback);

  void addServiceFilter(Map<String, String> interfaces, DeviceCallback callback);
}
