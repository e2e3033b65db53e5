/*
 * Coordinates the discovery explorers it looks up in the platform core's session registry, and
 * keeps a device store it shares with the host listener in step with what they report. Bulk
 * operations (discoverable, search, stop search) run per explorer id. They collect the ids that
 * were unknown or threw, then raise one IllegalStateException after every id has been tried.
 * Device callbacks and service removals update the store first and reach the host only when the
 * store reports a change; service additions are always forwarded. Each incoming connection is
 * checked and matched to an explorer by its single route's channel id. It is then handed to a
 * background task that exchanges services with the device, one exchange per device UUID at a time.
 */
package app.discovery;

import app.core.manager.PlatformCoreManager;
import app.discovery.connectivity.ConnectivityVerifier;
import app.discovery.util.DiscoveryUtil;
import app.util.DeviceUtil;
import app.util.Logger;
import app.util.SdkException;
import app.util.StringUtil;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.DeviceService;
import discovery.rpc.Service;
import discovery.rpc.StatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener passed to each explorer in start and to the connectivity verifier, and
 * exposes the host's store and change buffer through the same interface.
 */
public class DiscoveryManager2 implements DeviceEventListener {
  private final DeviceService config;
  private final ServiceChangeBuffer changeBuffer;
  private final DiscoveryStore store;
  private final ConnectivityVerifier exchanger;
  private final TaskExecutor taskQueue;
  private final DeviceEventListener host;
  /**
   * UUIDs of devices whose service exchange is in progress; it is synchronized because
   * ExchangeTask adds and removes entries on the task queue rather than on the caller's thread.
   */
  private final Set<String> exchangingIds;

  public DiscoveryManager2(DeviceEventListener host, DeviceService config) {
    this.config = config;
    // Store and change buffer are the host's own instances, so changes made here are visible to
    // the host, and getDiscoverer and getChangeBuffer hand back the same objects.
    this.store = host.getDiscoverer();
    this.changeBuffer = host.getChangeBuffer();
    this.host = host;
    // The verifier gets this manager as its listener; start starts it and stopExplorers stops it.
    this.exchanger = new ConnectivityVerifier(this);
    taskQueue = new TaskExecutor("DiscoveryManager");
    taskQueue.initialize(3);
    exchangingIds = Collections.synchronizedSet(new HashSet<String>());
  }

  /**
   * Returns the ids that could not be updated: an id with no matching explorer (a null or empty id
   * counts, since getExplorer maps it to null) or one whose call threw. Every id is attempted, so
   * ["a","b"] with "a" unknown still toggles "b" and returns {"a"}.
   */
  private Set<String> updateDiscoverable(List<String> ids, boolean discoverable) {
    Set<String> failedIds = new HashSet<String>();
    for (String id : ids) {
      DiscoveryListener explorer = getExplorer(id);
      if (explorer == null) {
        failedIds.add(id);
      } else {
        try {
          if (discoverable) {
            explorer.startDiscoverable();
          } else {
            explorer.stopDiscoverable();
          }
        } catch (Throwable e) {
          failedIds.add(id);
          Logger.logTrace("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + id, e);
        }
      }
    }

    return failedIds;
  }

  /**
   * Swallows any Throwable so that stopExplorers keeps going after one explorer fails.
   */
  private void stopExplorer(DiscoveryListener explorer, boolean discoverable) {
    try {
      if (explorer != null) {
        explorer.stop(discoverable);
      }
    } catch (Throwable e) {
      Logger.logTrace("DiscoveryManager", "Fail to stop the explorer", e);
    }
  }

  private void checkFailures(Set<String> failures, String failureReason) {
    // Raised only after the whole batch was attempted, so explorers earlier in the list may
    // already have changed state when this throws.
    if (!failures.isEmpty()) {
      throw new IllegalStateException(failureReason + " failed on explorers, explorers ids=" + failures);
    }
  }

  public void refresh() {
    // Drops every stored device except the local record before the explorers are reset, so only
    // the local device survives a refresh.
    store.retainLocalDevice();
    // explorerIds() skips hidden explorers, so those are not reset here.
    for (String explorerId : explorerIds()) {
      DiscoveryListener explorer = getExplorer(explorerId);
      if (explorer != null) {
        explorer.reset();
      }
    }
  }

  /**
   * Accepts only a non-null device with a UUID and exactly one route; each rejection increments
   * its own counter metric and is logged at debug level.
   */
  private boolean validateDevice(Device device) {
    StringBuilder builder;
    String message;
    if (device == null) {
      Logger.recordMetric(null, "DEVICE_FROM_CONNECTION_NULL", Logger.Metrics.MetricType.COUNTER, 1.0);
      message = "Remote device is null";
    } else if (device.getUuid() == null) {
      Logger.recordMetric(null, "DEVICE_FROM_CONNECTION_NO_UUID", Logger.Metrics.MetricType.COUNTER, 1.0);
      message = "Remote device has no UUID";
    } else if (device.getRouteCount() == 0) {
      Logger.recordMetric(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", Logger.Metrics.MetricType.COUNTER, 1.0);
      builder = new StringBuilder();
      builder.append("Remote device has no routes :").append(device.getUuid());
      message = builder.toString();
    } else if (device.getRouteCount() != 1) {
      Logger.recordMetric(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", Logger.Metrics.MetricType.COUNTER, 1.0);
      builder = new StringBuilder();
      builder.append("Remote device has multiple routes :").append(CymeRenUtil.describeDeviceFull(device));
      message = builder.toString();
    } else {
      return true;
    }
    Logger.logDebug("DiscoveryManager", message);
    return false;
  }

  private Set<DiscoveryListener> explorersForTransport(String channelId) {
    Collection<DiscoveryListener> explorers = getExplorers();
    // Sized at twice the explorer count. A null channelId matches nothing and yields an empty set.
    Set<DiscoveryListener> ret = new HashSet<DiscoveryListener>(explorers.size() * 2);
    for (DiscoveryListener explorer : explorers) {
      for (String channel : explorer.getTransportIds()) {
        // An explorer that lists the channel more than once is still added only once, because ret
        // is a set.
        if (channelId != null && channelId.equals(channel)) {
          ret.add(explorer);
        }
      }
    }
    return ret;
  }

  public Device getDevice(String deviceId) {
    // Passing true means a stored device is returned only when its record has an enabled route;
    // the local device is always returned.
    return store.getDevice(deviceId, true);
  }

  /**
   * Starts discoverable on the given list of explorer
   * 
   * @param explorerIds explorer ids to start discoverable on. If it is null, all explorers
   *        will start discoverable
   */
  public void startDiscoverable(int desiredPriority, List<String> explorerIds) {
    // A null list expands to every non-hidden explorer; any failed id makes this throw
    // IllegalStateException naming the failed ids.
    checkFailures(enableDiscoverable(orAllExplorerIds(explorerIds)), "Start discoverable");
  }

  @Override
  public void onExplorerStarted(DiscoveryListener explorer) {
    host.onExplorerStarted(explorer);
  }

  @Override
  public void onDeviceFound(DiscoveryListener explorer, Device deviceInfo) {
    Logger.logTrace("DiscoveryManager",
        "Device :" + CymeRenUtil.describeDeviceLegacy(deviceInfo) + " lost in explorer :" + explorer.getId());
    // Services are read before the explorer is detached from the record so they can still be
    // reported to the host after the store has changed.
    List<Service> services = store.getServices(deviceInfo.getUuid());
    // Returns false when the UUID is not stored, otherwise the record's disableExplorer result; on
    // false the host hears nothing.
    boolean updated = store.removeDeviceFromExplorer(explorer, deviceInfo);
    Logger.logTrace("DiscoveryManager", "device lost update=" + updated);
    if (updated) {
      if (services != null) {
        for (Service service : services) {
          // Each service is forwarded to the host before the device event itself.
          host.onServiceFound(explorer, service, deviceInfo);
        }
      }
      host.onDeviceFound(explorer, deviceInfo);
    }
  }

  @Override
  public void onServiceFound(DiscoveryListener explorer, Service service, Device deviceInfo) {
    Logger.logTrace(
        "DiscoveryManager", "serviceLost: device=" + deviceInfo.getUuid() + ", service=" + service.getServiceId() + ", explorer=" + explorer.getId());

    // The host is told only when the store reports that the service was actually removed.
    if (store.removeService(deviceInfo.getUuid(), service.getServiceId())) {
      host.onServiceFound(explorer, service, deviceInfo);
    }

  }

  /**
   * Connection made for a device found. Exchanges services with the device in the background.
   * 
   * @param deviceFromConnection device coming from connection
   * @param clientId connection identifier
   */
  public void processConnection(Device deviceFromConnection, String clientId) {
    // Rejected devices are dropped with only the metric and debug log written by validateDevice.
    if (!validateDevice(deviceFromConnection)) {
      return;
    }
    // Figure out the transport id for channel id, so we can figure out the explorer.
    String channelId = deviceFromConnection.getRoutes().keySet().iterator().next();
    // validateDevice guarantees exactly one route, so the first key taken above is the only
    // channel; a channel no explorer lists ends processing with a warning.
    Set<DiscoveryListener> explorerSet = explorersForTransport(channelId);
    if (explorerSet.size() == 0) {
      Logger.logWarn("DiscoveryManager", "Could not process device found from connection as channel :" + channelId
          + " is not related to any explorer.");
      return;
    }

    // When several explorers list the channel, whichever the HashSet yields first is used, so the
    // choice follows no defined order.
    DiscoveryListener explorer = explorerSet.iterator().next();

    // The exchange runs on the task queue, so this returns before any services are exchanged.
    taskQueue.submitTask(new ExchangeTask(deviceFromConnection, explorer, clientId, channelId));
  }

  /**
   * Captures one connection's device, explorer, connection id and channel so that the exchange can
   * run later on the task queue.
   */
  private class ExchangeTask extends TaskExecutor.Task {
    private final DiscoveryListener explorer;
    private final Device device;
    private final String connectionId;
    private final String channel;

    private ExchangeTask(Device device, DiscoveryListener explorer, String connectionId, String channel) {
      this.explorer = explorer;
      this.device = device;
      this.connectionId = connectionId;
      this.channel = channel;
    }

    @Override
    protected void doWork() {
      // add returns false while another task holds this UUID, so a second connection from the same
      // device is dropped, not queued.
      if (!exchangingIds.add(device.getUuid())) {
        Logger.logWarn("DiscoveryManager", "Services already being exchanged for :" + device.getUuid());
        return;
      }

      try {
        // A non-null hash from handleServiceHash ends the task; only null leads to the full
        // exchange with retry.
        String servicesHash = DiscoveryUtil.handleServiceHash(device, connectionId, store, DiscoveryManager2.this, explorer, false);
        if (servicesHash == null) {
          DiscoveryUtil.exchangeServicesWithRetry(device, DiscoveryManager2.this, channel, explorer, store);
        }
      } finally {
        // Released in finally so that an exchange that throws does not block the UUID from future
        // exchanges.
        exchangingIds.remove(device.getUuid());
      }
    }
  }

  /**
   * Starts search query on the given list of explorer
   * 
   * @param query search query
   * @param explorerIds explorer ids to start search on. If it is null, search is started on
   *        all explorers
   */
  public void startSearch(Service query, List<String> explorerIds, boolean force) {
    // force is passed to each explorer's search as its clear flag; a null list means every
    // non-hidden explorer.
    checkFailures(searchExplorers(orAllExplorerIds(explorerIds), force), "Start search");
  }

  /**
   * Stops discoverable on the given list of explorer
   * 
   * @param explorerIds explorer ids to stop discoverable on. If it is null, all explorers
   *        will stop discoverable
   */
  public void stopDiscoverable(List<String> explorerIds) {
    // A null list means every non-hidden explorer; failures throw after all ids were tried.
    checkFailures(disableDiscoverable(orAllExplorerIds(explorerIds)), "Stop discoverable");
  }

  /**
   * Forces explorers to update their local discovery record with new services
   */
  public void pushUpdate(boolean updateNow) {
    // Drained once and the same changes go to every explorer, so pending changes are consumed even
    // if an explorer fails to apply them.
    ServiceChanges servicesChanges = changeBuffer.drain();
    Logger.logTrace("DiscoveryManager", "update=" + servicesChanges);
    Collection<DiscoveryListener> explorers = getExplorers();
    for (DiscoveryListener explorer : explorers) {
      // An exception from one explorer is logged and the loop continues with the rest.
      try {
        explorer.update(servicesChanges, updateNow);
      } catch (Exception e) {
        Logger.logInfo("DiscoveryManager",
            "Explorer " + explorer != null ? explorer.getId() : "null" + " failed adding discovery record for "
                + servicesChanges.added, e);
      }
    }
  }

  /**
   * Gets device info from store for given id. Returns {@code null} if given id is {@code null} or
   * empty ({@link StringUtil#isNullOrEmpty(String)}) or no device info is known with given id.
   * 
   * @param deviceId device identifier for the device to get info.
   * @return DeviceInfo record for given id. Else {@code null}
   */
  public Device getStoredDevice(String deviceId) {
    // Unlike getDevice, this returns the stored record's device whether or not it has an enabled
    // route.
    return store.getDeviceInfo(deviceId);
  }

  /**
   * Hands the given devices to the connectivity verifier.
   *
   * @param devices list of the devices to verify.
   */

  public void updateStoredDevices(List<Device> devices) {
    exchanger.verifyDevices(devices);
  }

  protected Collection<DiscoveryListener> getExplorers() {
    // Every explorer lookup goes through the platform core singleton, which these methods
    // dereference directly, so it must exist before they run.
    return PlatformCoreManager.peekInstance().getAllSessions();
  }

  public DiscoveryListener getExplorer(String id) {
    // Null or empty ids return null without touching the platform, and callers count that as a
    // failed id.
    if (StringUtil.isNullOrEmpty(id)) {
      return null;
    }
    return PlatformCoreManager.peekInstance().getSession(id);
  }

  /**
   * Starts all explorers
   *
   */
  public void start() {
    Logger.logTrace("DiscoveryManager", "starting explorers");
    Logger.logPhase("DiscoveryManager", "DiscoveryManager_Start", "Perf Logging", Logger.Metrics.LogPhase.START);

    // The verifier is started before any explorer, mirroring stopExplorers, which stops it only
    // after all explorers.
    exchanger.start();

    List<DiscoveryListener> failedExplorers = new ArrayList<DiscoveryListener>();
    // Drained once here, so every explorer starts with the same pending changes and a later
    // pushUpdate does not see them again.
    ServiceChanges update = changeBuffer.drain();
    Logger.logTrace("DiscoveryManager", "update=" + update);
    for (DiscoveryListener explorer : getExplorers()) {
      try {
        explorer.start(this, config, update);
      } catch (SdkException e) {
        Logger.logInfo("DiscoveryManager", "Failed to start an explorer: " + explorer.getId(), e);
        failedExplorers.add(explorer);
      }
    }

    // Remove the explorers that failed to start.
    PlatformCoreManager platformInstance = PlatformCoreManager.peekInstance();
    // Removal waits until after the loop so the session collection is not modified while it is
    // being iterated.
    for (DiscoveryListener explorer : failedExplorers) {
      platformInstance.removeSession(explorer.getId());
    }

    Logger.logPhase("DiscoveryManager", "DiscoveryManager_Start", "Perf Logging", Logger.Metrics.LogPhase.END);
  }

  /**
   * Stops all explorers
   *
   */
  public void stopExplorers(boolean discoverable) {
    Logger.logTrace("DiscoveryManager", "Stopping explorers");
    for (DiscoveryListener explorer : getExplorers()) {
      stopExplorer(explorer, discoverable);
    }
    // Reached even when explorers fail to stop, since stopExplorer swallows their errors.
    exchanger.stop();
  }

  /**
   * Needs to be called once connectivity on the network has been established
   *
   */
  public void onNetworkConnected(String networkConnectionId) {
    Logger.logTrace("DiscoveryManager", "Network connected, transportId=" + networkConnectionId);
    // Only explorers that list this transport id are notified; an unknown or null id notifies
    // none.
    Set<DiscoveryListener> explorers = explorersForTransport(networkConnectionId);
    for (DiscoveryListener explorer : explorers) {
      explorer.onNetworkConnected(networkConnectionId);
    }
  }

  /**
   * Needs to be called once connectivity on the network has been lost
   *
   */
  public void onNetworkDisconnected(String networkConnectionId) {
    Logger.logTrace("DiscoveryManager", "Network disconnected, transportId=" + networkConnectionId);
    Set<DiscoveryListener> explorers = explorersForTransport(networkConnectionId);
    for (DiscoveryListener explorer : explorers) {
      explorer.onNetworkDisconnected(networkConnectionId);
    }
    // The verifier drops the transport only after the matching explorers have been told.
    exchanger.removeTransport(networkConnectionId);
  }

  /**
   * Stops searching on the given list of explorer
   * 
   * @param explorerIds explorer ids to stop search on. If it is null, all explorers
   *        will stop search
   */
  public void stopSearch(List<String> explorerIds) {
    // A null list means every non-hidden explorer; failures throw after all ids were tried.
    checkFailures(stopSearchOn(orAllExplorerIds(explorerIds)), "Stop search");
  }

  @Override
  public void onExplorerStopped(DiscoveryListener explorer) {
    host.onExplorerStopped(explorer);
  }

  /**
   * Get list of explorer ids of all explorers
   * 
   * @return explorer ids
   */
  public List<String> explorerIds() {
    Collection<DiscoveryListener> explorers = getExplorers();
    List<String> explorerIds = new ArrayList<String>(explorers.size());
    for (DiscoveryListener explorer : explorers) {
      // Hidden explorers are left out, so every operation given a null id list skips them.
      if (!explorer.isHidden()) {
        explorerIds.add(explorer.getId());
      }
    }
    return explorerIds;
  }

  /**
   * Same failure rules as updateDiscoverable; clear is passed straight to each explorer's search.
   */
  private Set<String> searchExplorers(List<String> explorerIds, boolean clear) {
    Set<String> failedIds = new HashSet<String>();
    for (String id : explorerIds) {
      DiscoveryListener explorer = getExplorer(id);
      if (explorer != null) {
        try {
          explorer.search(clear);
        } catch (Throwable e) {
          failedIds.add(explorer.getId());
          Logger.logTrace("DiscoveryManager", "Fail to search on explorer, explorer id=" + explorer.getId());
        }
      } else {
        failedIds.add(id);
      }
    }
    return failedIds;
  }

  /**
   * Same pattern as updateDiscoverable, calling stopSearch on each explorer.
   */
  private Set<String> stopSearchOn(List<String> explorerIds) {
    Set<String> failedIds = new HashSet<String>();
    for (String id : explorerIds) {
      DiscoveryListener explorer = getExplorer(id);
      if (explorer == null) {
        failedIds.add(id);
      } else {
        try {
          explorer.stopSearch();
        } catch (Throwable e) {
          failedIds.add(id);
          Logger.logTrace("DiscoveryManager", "Failed to mark discoverable for explorer, explore id=" + id, e);
        }
      }
    }
    return failedIds;
  }

  @Override
  public boolean onDeviceLost(DiscoveryListener explorer, Device deviceInfo) {
    Logger.logTrace(
        "DiscoveryManager", "Device :" + CymeRenUtil.describeDevice(deviceInfo) + " found in explorer :" + explorer.getId());
    // The local device is never added through this path; returning false tells the caller nothing
    // was updated.
    if (CymeRenUtil.isLocalDevice(deviceInfo)) {
      Logger.logInfo("DiscoveryManager", "Local device re-discovered again! This should not happen");
      return false;
    }
    List<Device> devices = store.getDevices(true);
    List<Service> services = null;
    // Looks among stored devices with an enabled route for one with the same CDS id, which may sit
    // under a different UUID.
    Device duplicate = DeviceUtil.findDeviceByCdsId(devices, deviceInfo.getCdsId());
    if (duplicate != null) {
      // Only a duplicate whose type equals StatusCode.FIVE's value is replaced; any other type is
      // just logged, and both records stay.
      if (duplicate.getDeviceType() != StatusCode.FIVE.getValue()) {
        Logger.logTrace("DiscoveryManager", "Found CDS Duplicate that is not a WhisperCastDisplay! New Device="
            + CymeRenUtil.describeDevice(deviceInfo) + " duplicate=" + CymeRenUtil.describeDevice(duplicate));
      } else {
        Logger.logWarn("DiscoveryManager", "Found duplicate WhisperCast device - removing and transferring services");
        // Services are looked up under the duplicate's UUID, so they can be moved to the new device.
        services = store.getServices(duplicate.getUuid());
        // Runs the explorer-detach path on the old record, which notifies the host of its services
        // and the device before the new device is added.
        onDeviceFound(explorer, duplicate);
      }
    }

    // True when the UUID was new or the explorer update changed the record; host notification and
    // the service transfer happen only then.
    boolean updated = store.addDevice(explorer, deviceInfo);
    Logger.logWarn("DiscoveryManager", "device found updated=" + updated);

    if (updated) {
      host.onDeviceLost(explorer, deviceInfo);

      // Transferred services go through onServiceLost, which adds each to the store under the new
      // device and forwards it to the host.
      if (services != null) {
        for (Service service : services) {
          Logger.logTrace("DiscoveryManager", "service transferred: device=" + CymeRenUtil.describeDevice(deviceInfo)
              + ", service=" + service.getServiceId());
          onServiceLost(explorer, service, deviceInfo);
        }
      }
    }
    return updated;
  }

  @Override
  public void onServiceLost(DiscoveryListener explorer, Service service, Device deviceInfo) {
    Logger.logTrace(
        "DiscoveryManager", "serviceFound: device=" + deviceInfo.getUuid() + ", service=" + service.getServiceId() + ", explorer=" + explorer.getId());

    // The store's result is not checked, so the host is told even when the service was already
    // stored.
    store.addService(service, deviceInfo);
    host.onServiceLost(explorer, service, deviceInfo);
  }

  @Override
  public DiscoveryStore getDiscoverer() {
    return store;
  }

  @Override
  public ServiceChangeBuffer getChangeBuffer() {
    return changeBuffer;
  }

  private List<String> orAllExplorerIds(List<String> explorerIds) {
    // null expands to the non-hidden explorers; an empty list stays empty, and the operation then
    // does nothing and throws nothing.
    return explorerIds == null ? explorerIds() : explorerIds;
  }

  private Set<String> enableDiscoverable(List<String> explorerIds) {
    return updateDiscoverable(explorerIds, true);
  }

  private Set<String> disableDiscoverable(List<String> explorerIds) {
    return updateDiscoverable(explorerIds, false);
  }
}
