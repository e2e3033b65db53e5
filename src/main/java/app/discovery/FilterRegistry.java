/*
 * Keeps, per filter key, the callbacks registered for it and a cached list of service endpoint
 * records. A callback list is created on first add and removed when its last callback goes, and
 * that removal also drops the key's cached records. Callback-list changes are made under a lock on
 * the callback map, while record reads and writes go straight to their concurrent map.
 */
package app.discovery;

import discovery.rpc.DeviceCallback;
import discovery.rpc.ServiceEndpointData;
import app.filter.FilterKey;
import app.util.Logger;
import app.util.CymeRenUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FilterRegistry {
  /**
   * Callbacks per key are held in copy-on-write lists, so a caller iterating a list from
   * getFilters sees a stable snapshot while callbacks are added or removed.
   */
  private ConcurrentMap<FilterKey, List<DeviceCallback>> filtersByKey =
      new ConcurrentHashMap<FilterKey, List<DeviceCallback>>();
  private ConcurrentMap<FilterKey, List<ServiceEndpointData>> recordsByKey =
      new ConcurrentHashMap<FilterKey, List<ServiceEndpointData>>();

  Set<FilterKey> keys() {
    // A live view of the map's keys, which reflects later adds and removals.
    return filtersByKey.keySet();
  }

  void addFilter(FilterKey key, DeviceCallback callback) {
    Logger.logTrace(
        "DiscoveryFilterRegistry", String.format("addFilter: %s, %s", key, CymeRenUtil.describeDeviceCallback(callback)));
    // The lock makes the get-then-put atomic, so two concurrent adds for a new key share one list
    // instead of one replacing the other.
    synchronized (filtersByKey) {
      List<DeviceCallback> filters = filtersByKey.get(key);
      if (filters == null) {
        Logger.logTrace("DiscoveryFilterRegistry", String.format("addFilter: creating new list for %s", key));
        filters = new CopyOnWriteArrayList<DeviceCallback>();
        filtersByKey.put(key, filters);
      }
      // A callback already present (by equals) is not added again.
      if (!filters.contains(callback)) {
        filters.add(callback);
      }
      Logger.logTrace(
          "DiscoveryFilterRegistry", String.format("addFilter: %s, adding %s, has %d", key,
              CymeRenUtil.describeDeviceCallback(callback), filters.size()));
    }
  }

  void removeFilter(FilterKey key, DeviceCallback callback) {
    Logger.logTrace(
        "DiscoveryFilterRegistry", String.format("removeFilter: %s, %s", key, CymeRenUtil.describeDeviceCallback(callback)));
    synchronized (filtersByKey) {
      // Records are dropped only when the key ends up with no callbacks, including when it had
      // none to begin with.
      if (removeCallback(key, callback)) {
        recordsByKey.remove(key);
      }
    }
  }

  // Returns true when no callbacks remain for the key
  private boolean removeCallback(FilterKey key, DeviceCallback callback) {
    synchronized (filtersByKey) {
      List<DeviceCallback> filters = filtersByKey.get(key);
      if (filters == null) {
        return true;
      }
      filters.remove(callback);
      Logger.logTrace(
          "DiscoveryFilterRegistry", String.format("removeCallback: %s, removing %s, has %d", key,
              CymeRenUtil.describeDeviceCallback(callback), filters.size()));
      if (filters.isEmpty()) {
        filtersByKey.remove(key);
        Logger.logTrace("DiscoveryFilterRegistry", String.format("removeCallback, removed entry: %s", key));
        return true;
      }
      return false;
    }
  }

  List<DeviceCallback> getFilters(FilterKey key) {
    List<DeviceCallback> records = filtersByKey.get(key);

    if (records == null) {
      return Collections.emptyList();
    }
    // The list read once above is returned, so a later removal cannot make this return null.
    return records;
  }

  void putRecords(FilterKey key, List<ServiceEndpointData> records) {
    // Replaces any list already stored for the key.
    recordsByKey.put(key, records);
  }

  List<ServiceEndpointData> getRecords(FilterKey key) {
    // Null when nothing was stored for the key or removeFilter removed it.
    return recordsByKey.get(key);
  }

  void removeRecords(FilterKey key) {
    recordsByKey.remove(key);
  }
}
