/*
 * Serves application requests to watch for services matching a filter map. Each map becomes a
 * FilterKey whose callbacks and current list of matching endpoints live in a FilterRegistry, and
 * every change to that list is pushed to all of the key's callbacks as a servicesUpdate. Initial
 * matches come from querying the registrar, and later changes arrive through serviceAdded and
 * serviceRemoved, which rebuild the list for every key that matches. Adding or refreshing a filter
 * may also queue registrar searches on a single-thread executor, record a pending completion per
 * filter and callback, and rearm a timer. searchComplete sends refreshComplete once a pending
 * entry has no explorers left to wait for. refreshingExplorerIds is the lock for both itself and
 * pendingCompletions.
 */
package app.discovery;

import app.core.manager.PlatformCoreManager;
import app.core.manager.ServiceBase;
import app.util.Logger;
import app.util.ProtocolFault;
import app.util.ProtocolSetting;
import app.util.ServiceConnector;
import app.util.StringUtil;
import app.util.TransportUtil;
import app.util.CymeRenUtil;
import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import discovery.rpc.DiscoveryNotifications;
import discovery.rpc.Service;
import discovery.rpc.ServiceEndpointData;
import discovery.rpc.ServiceFilterHandler;
import discovery.rpc.ServiceFilterProcessor;
import i.a.b.b.FilterKey;
import o.a.b.CodecException;
import o.a.b.Processor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiscoveryService extends ServiceBase implements
        ServiceFilterHandler {
    private static Service descriptor = new Service(
            "amzn.endpoint", null, 3, 0, 0,
            (short) 1);
    /**
     * Factory handed to listenerRegistry.addCallback whenever addListener registers a new callback
     * connection.
     */
    private static DiscoveryNotifications.CallbackClient.CallbackClientFactory subscriptionListener = new DiscoveryNotifications.CallbackClient.CallbackClientFactory();

    /**
     * 60 * 1000 = 60000 ms, the delay between scheduleSearchComplete and SearchCompleteTask; it is
     * static, so all instances share it.
     */
    private static int searchTimeoutMs = 60 * 1000;
    /**
     * Explorer ids with a search still running, each held once; every read or write of this list
     * or of pendingCompletions is done while synchronized on this list.
     */
    private List<String> refreshingExplorerIds = new ArrayList<String>();

    /**
     * SERVICE_UPDATE sends the endpoint list; REFRESH_COMPLETE sends only the filter map and
     * ignores the list.
     */
    private enum NotifyType {
        SERVICE_UPDATE, REFRESH_COMPLETE
    };

    // Filter key represents the filter obtained from the Application
    // Map<String, String>
    private final RegistrarService registrar;
    /**
     * Holds the connections to callbacks: entries are added and removed here, and notifications
     * reach a callback's target through invokeCallback.
     */
    private final CallbackConnectionCache listenerRegistry;

    /**
     * Starts with an empty registry and one worker thread, so the registrar search requests queued
     * by the start*Search methods run one at a time in the order they were submitted, off the
     * caller's thread.
     */
    DiscoveryService(RegistrarService registrar, CallbackConnectionCache listenerRegistry) {
        this.registrar = registrar;
        this.listenerRegistry = listenerRegistry;
        callbackStore = new FilterRegistry();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Finds the index of the service if present
     *
     * @param services
     * @param testService
     * @return the index, or -1 if not present
     */
    private int indexOfService(List<ServiceEndpointData> services, ServiceEndpointData testService) {

        // Entries are the same when device uuid and service name are equal; the channel is not
        // compared. Example: for [(u1,"a"), (u2,"a")] and a test of (u2,"a") on any channel, the
        // loop returns 1.
        final String uuid = testService.getDevice().getUuid();
        final String name = testService.getServiceDescription().getName();

        int size = services.size();
        for (int i = 0; i < size; i++) {
            final ServiceEndpointData service = services.get(i);
            if (uuid.equals(service.getDevice().getUuid())) {
                if (name.equals(service.getServiceDescription().getName())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Finds the service endpoints of the registrar's devices matching the
     * filter.
     *
     * @param filter
     * @return the matching service endpoints
     */
    private List<ServiceEndpointData> findServices(FilterKey filter) {
        String serviceName = filter.getServiceType();

        // A null or empty service type returns an immutable empty list without asking the
        // registrar.
        if (StringUtil.isNullOrEmpty(serviceName)) {
            // nothing to look up for an empty service name
            return Collections.emptyList();
        }

        try {
            // The registrar is asked for the devices that offer this service name; those devices
            // are then filtered by matchServices.
            ProtocolFault protocolFault = new ProtocolFault(serviceName);
            List<Device> devices = registrar
                    .getDevicesByQuery(protocolFault);
            return matchServices(filter, devices);
        } catch (CodecException e) {
            Logger.logInfo("EndpointDiscoveryService",
                    "Exception in obtaining devices from registrar", e);
            return Collections.emptyList();
        }
    }

    /**
     * Get all service endpoints from a list of devices
     *
     * @param filter
     * @param devices
     * @return the matching service endpoints
     */
    private List<ServiceEndpointData> matchServices(FilterKey filter,
                                                    List<Device> devices) {
        List<ServiceEndpointData> result = new ArrayList<ServiceEndpointData>();
        // Collects each matched device once, so that the registrar receives all of them in a
        // single call at the end.
        ArrayList<Device> newlyVerifiedDevices = new ArrayList<Device>();
        String serviceName = filter.getServiceType();
        for (Device device : devices) {
            ProtocolSetting protocolSetting = new ProtocolSetting(serviceName,
                    device);
            Service serviceDescription = CymeRenUtil
                    .resolveServiceDescription(protocolSetting);
            Logger.logTrace(
                    "EndpointDiscoveryService",
                    String.format("looked up serviceDescription: %s",
                            serviceDescription));
            // The filter decides the match and, when it matches, supplies the channel stored in
            // the endpoint.
            FilterKey.MatchResult matchResult = filter.matchService(device,
                    serviceDescription);
            if (matchResult.matches) {
                Logger.logTrace(
                        "EndpointDiscoveryService",
                        String.format(
                                "getMatchingServiceEndpoints: adding: Device: %s, Description: %s, channel: %s",
                                CymeRenUtil.describeDevice(device),
                                serviceDescription, matchResult.channel));
                ServiceEndpointData serviceEndpoint = new ServiceEndpointData(
                        device, serviceDescription, matchResult.channel);
                result.add(serviceEndpoint);
                // A device matching more than once is added only once; the check uses
                // Device.equals.
                addIfAbsent(newlyVerifiedDevices, device);
            }
        }
        // Runs even when nothing matched, passing an empty list; failures are only logged and
        // never affect the returned result.
        verifyConnectivity(newlyVerifiedDevices);
        return result;
    }

    /**
     * Updates the services associated with the device with respect to the
     * matching filters. Sends matching (filter, records) to all the callbacks
     *
     * @param dev
     * @param service
     * @param explorerId
     * @param toRemove
     *            : true if the service is to be removed
     */
    private void updateService(Device dev, Service service, String explorerId,
                               boolean toRemove) {
        // Every registered key is tested on its own, so one service event can update several
        // filters, each with its own channel.
        for (FilterKey fKey : callbackStore.keys()) {
            FilterKey.MatchResult filterInfo = fKey.matchServiceWithExplorer(dev,
                    service, explorerId);
            if (filterInfo.matches) {
                List<ServiceEndpointData> existingServices = callbackStore
                        .getRecords(fKey);
                List<ServiceEndpointData> modifiedServices = new ArrayList<ServiceEndpointData>();
                // The stored list is copied rather than changed in place; a null record list
                // counts as empty.
                if (existingServices != null && !existingServices.isEmpty()) {
                    modifiedServices.addAll(existingServices);
                }

                ServiceEndpointData newEndpoint = new ServiceEndpointData(dev,
                        service, filterInfo.channel);
                // Any existing entry for this device and service name is removed first, then the
                // new endpoint is added back unless removing. An add therefore replaces the old
                // endpoint, for example one with a different channel, instead of duplicating it,
                // while removing an unknown service leaves the list as it was.
                int idx = indexOfService(modifiedServices, newEndpoint);
                if (idx >= 0) {
                    Logger.logWarn(
                            "EndpointDiscoveryService",
                            String.format(
                                    "removing service: adding: Device: %s, Sid: %s, Explorer id: %s",
                                    CymeRenUtil.describeDevice(dev),
                                    service.sid, explorerId));
                    modifiedServices.remove(idx);
                }
                // newly detected service with capability used in the filter
                // is found.
                if (toRemove == false) {
                    Logger.logWarn(
                            "EndpointDiscoveryService",
                            String.format(
                                    "adding service: adding: Device: %s, Sid: %s, Explorer id: %s",
                                    CymeRenUtil.describeDevice(dev),
                                    service.sid, explorerId));
                    modifiedServices.add(newEndpoint);
                }
                // Runs for every matching key, even when the list did not change, so callbacks can
                // receive an identical snapshot.
                updateStoredServices(fKey, modifiedServices);
            }
        }
    }

    /***
     * common entry for all callbacks sent to discovery service user
     *
     * @param callback
     *            : callback to be notified
     * @param filter
     *            : the matching filter
     * @param type
     *            : the type of notification
     * @param services
     *            : the list of services for the notification
     */
    private void notifyCallback(DeviceCallback callback, final FilterKey filter,
                                final NotifyType type, final List<ServiceEndpointData> services) {
        // The notification goes to the callback's target, refreshed first; invokeCallback supplies
        // the ServicesCallback client that the anonymous Callback below drives.
        final DeviceCallback target = callback.getTarget();
        CymeRenUtil.refreshDevice(target);

        listenerRegistry.invokeCallback(target,
                new ServiceConnector.Callback<DiscoveryNotifications.ServicesCallback>() {
                    @Override
                    public void accept(DiscoveryNotifications.ServicesCallback c)
                            throws CodecException {
                        switch (type) {
                            case SERVICE_UPDATE:
                                Logger.logTrace(
                                        "EndpointDiscoveryService",
                                        String.format(
                                                "Sending service endpoint to the callback:%s, Filter:%s, Snapshot:%s",
                                                CymeRenUtil
                                                        .describeDeviceCallback(target),
                                                filter, services));
                                // Callbacks get the key's filter map, not the FilterKey, together
                                // with the complete current list rather than a difference.
                                c.servicesUpdate(filter.getFilterMap(), services);
                                break;
                            case REFRESH_COMPLETE:
                                Logger.logTrace(
                                        "EndpointDiscoveryService",
                                        String.format(
                                                "Invoking refreshComplete to the callback:%s, Filter:%s",
                                                CymeRenUtil
                                                        .describeDeviceCallback(target),
                                                filter));
                                // The services argument is not used here; searchComplete passes
                                // null.
                                c.refreshComplete(filter.getFilterMap());
                                break;
                        }
                    }
                });
    }

    /**
     * Notify all callbacks associated with the filter the services notified to
     * the filter through services array.
     *
     * @param filter
     * @param type
     * @param services
     */
    private void notifyCallbacks(FilterKey filter, NotifyType type,
                                 List<ServiceEndpointData> services) {
        // The callbacks registered under this key are returned; if there are none, nothing is sent
        // and the stored records stay as they are.
        List<DeviceCallback> callbacks = callbackStore.getFilters(filter);
        if (callbacks.isEmpty()) {
            Logger.logDebug("EndpointDiscoveryService",
                    String.format("There is no callback for filter:%s", filter));
            return;
        }
        Logger.logTrace(
                "EndpointDiscoveryService",
                String.format("Listener count for %s is %d", filter,
                        callbacks.size()));
        // Callbacks are notified one after another on the calling thread, which may be the
        // caller's thread, the executor or the timer thread.
        for (DeviceCallback c : callbacks) {
            Logger.logTrace(
                    "EndpointDiscoveryService",
                    String.format("Invoking callback %s for filter %s",
                            CymeRenUtil.describeDeviceCallback(c), filter));
            notifyCallback(c, filter, type, services);
        }
    }

    // Timer task to indicate the refresh search is complete
    private class SearchCompleteTask extends TimerTask {
        @Override
        public void run() {
            synchronized (refreshingExplorerIds) {
                try {
                    Logger.logTrace(
                            "EndpointDiscoveryService",
                            String.format("Complete search for: %s",
                                    refreshingExplorerIds));
                    if (refreshingExplorerIds.isEmpty()) {
                        // A null id makes searchComplete clear the explorer list of every pending
                        // entry, so all of them are notified.
                        searchComplete((String) null);
                    } else {
                        registrar.removeServiceNames(new ArrayList<String>(
                                refreshingExplorerIds));
                    }
                } catch (CodecException e) {
                    Logger.logInfo("EndpointDiscoveryService",
                            "Exception in canceling searches", e);
                    refreshingExplorerIds.clear();
                    searchComplete((String) null);
                }
            }
        }
    }

    /**
     * Replaced on each scheduleSearchComplete call; the previous Timer is cancelled first, which
     * drops its pending task and ends its thread.
     */
    private Timer searchTimer = null;

    /**
     * One refreshComplete still owed to a callback for a filter, held until every explorer id in
     * its list has reported completion. The constructor copies the ids, so later changes to the
     * caller's list do not affect it.
     */
    private static class PendingCompletion {
        FilterKey filter;
        DeviceCallback callback;
        List<String> activeExplorerIds = new ArrayList<String>();

        public PendingCompletion(FilterKey filter, DeviceCallback callback,
                                 List<String> activeExplorerIds) {
            this.filter = filter;
            this.callback = callback;
            this.activeExplorerIds.addAll(activeExplorerIds);
        }
    }

    /**
     * Guarded by refreshingExplorerIds, like the list of running explorers.
     */
    private List<PendingCompletion> pendingCompletions = new ArrayList<PendingCompletion>();

    /**
     * Called from the executor thread after the registrar search has been requested.
     */
    private void queueCompletion(FilterKey filter, DeviceCallback callback,
                                 List<String> activeExplorerIds) {
        synchronized (refreshingExplorerIds) {
            PendingCompletion completion = new PendingCompletion(filter,
                    callback, activeExplorerIds);
            pendingCompletions.add(completion);
        }
    }

    /**
     * Hands the matched devices to registrar.addDevices; a CodecException is logged and not passed
     * on.
     */
    private void verifyConnectivity(List<Device> result) {
        try {
            registrar.addDevices(result);
        } catch (CodecException e) {
            Logger.logInfo("EndpointDiscoveryService",
                    "Exception in verifying connectivity with registrar", e);
        }
    }

    /**
     * Add the device only if it is not already added.
     *
     * @param devices
     * @param deviceKey
     */
    private void addIfAbsent(List<Device> devices, Device deviceKey) {
        // Linear lookup using Device.equals; it keeps the list free of duplicates.
        if (!devices.contains(deviceKey)) {
            devices.add(deviceKey);
        }
    }

    /**
     * Performs the refresh operation associated with the callback given the
     * filter
     *
     * @param filter
     * @param callback
     * @return {@code boolean} true if the refresh was done, false for otherwise
     **/
    @Override
    public boolean refresh(Map<String, String> filter, DeviceCallback callback) {
        // A refresh happens only when the filter is a timed search, or uses SSDP while an "ssdp"
        // session exists, and only when this callback is already registered under the key. In
        // every other case it returns false and changes nothing.
        Logger.logTrace("EndpointDiscoveryService",
                String.format("refresh: %s", filter));
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        FilterKey key = new FilterKey(filter);

        // The session lookup runs only when the key uses SSDP, because && stops at a false left
        // side.
        boolean setUpSsdp = key.usesSsdp()
                && (PlatformCoreManager.peekInstance().getSession(
                "ssdp") != null);

        // make sure this passive search is a timed search or
        // have a setup for SSDP search
        boolean isTimedSearch = key.isTimedSearch();
        if (isTimedSearch || setUpSsdp) {
            // Membership uses DeviceCallback equality; a callback that was never added through
            // addServiceFilter is refused here.
            if (callbackStore.getFilters(key).contains(callback)) {
                // clear the stored services for the filter
                callbackStore.removeRecords(key);
                // startTimedSearch only queues work on the executor, so the findServices call
                // below usually runs and notifies before the active search is sent.
                startTimedSearch(key, callback);
                updateStoredServices(key, findServices(key));
                return true;
            } else {
                Logger.logTrace("EndpointDiscoveryService",
                        "Skip refresh. Do not know the filter/callback");
                return false;
            }
        } else {
            Logger.logTrace("EndpointDiscoveryService",
                    "Skip refresh. Not a timed search");
            return false;
        }
    }

    /**
     * Adds the given callback for the device filter.
     *
     * @param filter
     * @param callback
     */
    @Override
    public void addServiceFilter(Map<String, String> filter,
                                 DeviceCallback callback) {
        // A callback may be registered only once per filter key; a second add throws. The
        // connection is registered before the filter so that the snapshot sent at the end can
        // reach the callback.
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        FilterKey key = new FilterKey(filter);
        if (callbackStore.getFilters(key).contains(callback)) {
            throw new IllegalArgumentException("callback is already added.");
        }
        // A registry rejection is only logged, so the filter is still recorded even if the
        // connection was not added.
        addListener(callback);

        callbackStore.addFilter(key, callback);
        // Both methods submit to the same single-thread executor, so any scope change, with its
        // registrar reset, runs before this filter's transport search.
        startAnyAccountSearch(key);
        startTimedSearch(key, callback);
        // The first snapshot for this filter is computed and sent on the caller's thread.
        updateStoredServices(key, findServices(key));
    }

    // Maps filters to their callbacks and stored service records
    private FilterRegistry callbackStore;

    /**
     * Single worker thread that runs the scope-change and timed-search requests in submission
     * order.
     */
    private final ExecutorService executor;

    /**
     * removes the callback to the principal associated with it for the given
     * filter
     *
     * @param filter
     * @param callback
     */
    @Override
    public void removeServiceFilter(Map<String, String> filter,
                                    DeviceCallback callback) {
        // Removes the connection, then the filter; pending completions for the same key and a
        // matching callback are dropped, so no refreshComplete is sent later. Search scope,
        // running searches and stored records for the key are left unchanged.
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }

        // remove connections associated with the callback
        removeListener(callback);

        // remove the selective filter
        FilterKey key = new FilterKey(filter);
        callbackStore.removeFilter(key, callback);

        synchronized (refreshingExplorerIds) {
            for (Iterator<PendingCompletion> it = pendingCompletions.iterator(); it
                    .hasNext();) {
                PendingCompletion pending = it.next();
                // matchesCallback is used here instead of equals to recognise the queued callback.
                if (pending.filter.equals(key)
                        && callback.matchesCallback(pending.callback)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Store all services matching the filter in the cache for further
     * reference and notify the filter's callbacks.
     *
     * @param filter
     * @param services
     */
    private void updateStoredServices(FilterKey filter,
                                      List<ServiceEndpointData> services) {
        // modify the storage with new service to reflect any changes.
        storeServices(filter, services);

        // notify the callbacks of any changes.
        notifyCallbacks(filter, NotifyType.SERVICE_UPDATE, services);
    }

    /**
     * Replaces the records for the key with the given list; updateStoredServices follows this with
     * a notification.
     */
    private void storeServices(FilterKey filter,
                               List<ServiceEndpointData> services) {
        callbackStore.putRecords(filter, services);
    }

    /**
     * An IllegalArgumentException from the registry is logged at debug level and swallowed, so
     * addServiceFilter goes on.
     */
    private void addListener(DeviceCallback callback) {
        try {
            listenerRegistry.addCallback(callback, subscriptionListener,
                    DiscoveryNotifications.class);
        } catch (IllegalArgumentException e) {
            Logger.logDebug(
                    "EndpointDiscoveryService",
                    "Illegal add listener argument: "
                            + CymeRenUtil.describeDeviceCallback(callback)
                            + " Reason:" + e.getMessage());
        }
    }

    /**
     * As in addListener, an IllegalArgumentException from the registry is only logged.
     */
    private void removeListener(DeviceCallback callback) {
        try {
            listenerRegistry.removeCallback(callback);
        } catch (IllegalArgumentException e) {
            Logger.logDebug(
                    "EndpointDiscoveryService",
                    "Illegal remove listener argument: "
                            + CymeRenUtil.describeDeviceCallback(callback)
                            + " Reason:" + e.getMessage());
        }
    }


    /**
     * Records which account scope was last requested from the registrar.
     */
    private enum SearchScope {
        SEARCH_ALL,
        SAME_ACCOUNT
    }

    /**
     * Starts as SAME_ACCOUNT, so the first non-passive filter that is not same-account causes a
     * switch to SEARCH_ALL.
     */
    private SearchScope searchScope = SearchScope.SAME_ACCOUNT;

    /**
     * check if any filter match has any-user scope
     *
     * @return true if there is filter with any user scope
     */
    private boolean hasAnyFilterNotLocal() {
        // Covers every registered key, including the one just added, because addServiceFilter
        // stores it before calling startAnyAccountSearch.
        for (FilterKey k : callbackStore.keys()) {
            if (k.isSameAccount() == false) { // any account
                return true;
            }
        }
        return false;
    }

    private void startAnyAccountSearch(FilterKey filter) {

        // Passive filters never trigger a scope change, even when they are not same-account.
        if (filter.isPassive()) {
            Logger.logTrace(
                    "EndpointDiscoveryService",
                    String.format("skip passive all account search: %s", filter));
            return;
        }

        final boolean hasAnyUserFilter = hasAnyFilterNotLocal();
        boolean needsToChange = false;
        synchronized (searchScope) {
            // A change is needed only when the wanted scope differs from the recorded one.
            // Example: one any-account filter while the scope is SAME_ACCOUNT gives true != false,
            // so a change is queued.
            if (hasAnyUserFilter != (searchScope == SearchScope.SEARCH_ALL)) {
                needsToChange = true;
            }
        }
        if (needsToChange) {
            // The runnable uses the value captured now, while the recorded scope is updated only
            // when it runs, so two quick adds can both queue the same change. The scope is checked
            // again only when a non-passive filter is added.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.logTrace(
                                "EndpointDiscoveryService",
                                String.format(
                                        "turn on any account searches, any account: %b", hasAnyUserFilter));

                        synchronized (searchScope) {
                            searchScope = (hasAnyUserFilter ? SearchScope.SEARCH_ALL
                                    : SearchScope.SAME_ACCOUNT);
                        }
                        // The registrar is reset before searching again with the new scope; the
                        // same-account flag is the opposite of hasAnyUserFilter.
                        registrar.reset();
                        registrar.searchActiveTransports(null, null,
                                !hasAnyUserFilter); // same_account == !any_user
                    } catch (CodecException e) {
                        Logger.logInfo("EndpointDiscoveryService",
                                "Exception in making specific searches", e);
                    }
                }

            });
        }
    }

    /**
     * Starts the searches needed for the filter and schedules the
     * search-complete notification.
     *
     * @param filter
     * @param callback
     *            to identify the service caller
     */
    private void startTimedSearch(final FilterKey filter,
                                  final DeviceCallback callback) {
        // make sure this passive search is a timed search or
        // have a setup for SSDP search
        boolean isTimedSearch = filter.isTimedSearch();
        // Uses the same test as refresh: SSDP counts only when the filter asks for it and an
        // "ssdp" session exists.
        boolean setUpSsdp = filter.usesSsdp()
                && (PlatformCoreManager.peekInstance().getSession(
                "ssdp") != null);
        List<Integer> activeTransports = filter.getActiveTransports();
        Logger.logTrace(
                "EndpointDiscoveryService",
                String.format(
                        "turn on timed search, filter: %s, isTimedSearch %b, setUpSsdp %b, activeTransports %s",
                        filter, isTimedSearch, setUpSsdp, activeTransports));
        // Nothing is searched or queued unless the filter is timed, lists active transports, or
        // has SSDP set up. Example: transports mapping to ["x"] plus SSDP give the explorers ["x",
        // "ssdp"].
        if (isTimedSearch || (!activeTransports.isEmpty()) || setUpSsdp) {
            final List<String> explorers = new ArrayList<String>(
                    TransportUtil.toInternalServiceNames(activeTransports));

            if (setUpSsdp && !explorers.contains("ssdp")) {
                explorers.add("ssdp");
            }
            // Ids are shared across filters and held once, so one completion report from an
            // explorer advances every pending entry that waits on it.
            synchronized (refreshingExplorerIds) {
                for (String n : explorers) {
                    if (!refreshingExplorerIds.contains(n)) {
                        refreshingExplorerIds.add(n);
                    }
                }
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A timed search with no explorers sends no registrar request but still
                        // queues a completion with an empty list. That completion is released by
                        // the next searchComplete for a tracked explorer, or by the timer.
                        if (!explorers.isEmpty()) { // only send if there is
                            // something to search
                            Logger.logTrace(
                                    "EndpointDiscoveryService",
                                    String.format(
                                            "turn on active transport searches, same account: %b, explorers: %s",
                                            filter.isSameAccount(), explorers));
                            registrar.searchActiveTransports(null, explorers,
                                    filter.isSameAccount());
                        }
                        // This is reached only if the search request did not throw; on a
                        // CodecException no completion is queued and no timer is set, while the
                        // explorers stay in refreshingExplorerIds.
                        queueCompletion(filter, callback, explorers);
                        // Each timed search restarts the 60-second timer, so the timeout counts
                        // from the latest search.
                        scheduleSearchComplete();
                    } catch (CodecException e) {
                        Logger.logInfo("EndpointDiscoveryService",
                                "Exception in making specific searches", e);
                    }
                }

            });
        }
    }

    /**
     * Notifies the discovery service whenever a service is added. This method
     * handles notifying the filter handler.
     *
     * @param dev
     * @param service
     * @param explorerId
     */
    protected void serviceAdded(Device dev, Service service, String explorerId) {
        Logger.logTrace(
                "EndpointDiscoveryService",
                String.format(
                        "serviceAdded: Device: %s, Sid: %s, Explorer id: %s",
                        CymeRenUtil.describeDevice(dev), service.sid,
                        explorerId));
        updateService(dev, service, explorerId, false);
    }

    /**
     * Notifies the discovery service whenever a service set is removed. This
     * method handles notifying the filter handler.
     *
     * @param dev
     * @param service
     * @param explorerId
     */
    protected void serviceRemoved(Device dev, Service service, String explorerId) {
        Logger.logTrace(
                "EndpointDiscoveryService",
                String.format(
                        "serviceRemoved: Device: %s, Sid: %s, Explorer id: %s",
                        CymeRenUtil.describeDevice(dev), service.sid,
                        explorerId));
        updateService(dev, service, explorerId, true);
    }

    /**
     * Notifies all filters' callbacks that the complete search was completed.
     */
    protected void searchComplete(String explorerId) {
        final List<PendingCompletion> readyToNotify = new ArrayList<PendingCompletion>();
        synchronized (refreshingExplorerIds) {
            if (explorerId != null) {
                if (!refreshingExplorerIds.remove(explorerId)) {
                    // we don't have it, just ignore
                    return;
                }
            }
            Logger.logTrace(
                    "EndpointDiscoveryService",
                    String.format(
                            "searchComplete with %s, refreshingExplorerIds is now: %s",
                            explorerId, refreshingExplorerIds));

            // remove the completed explorerIds from pendingCompletions
            Iterator<PendingCompletion> iter = pendingCompletions.iterator();
            while (iter.hasNext()) {
                PendingCompletion pending = iter.next();
                if (explorerId == null) {
                    pending.activeExplorerIds.clear();
                } else {
                    pending.activeExplorerIds.remove(explorerId);
                }
                Logger.logTrace(
                        "EndpointDiscoveryService",
                        String.format(
                                "updated activeExplorerIds to %s for filter %s",
                                pending.activeExplorerIds, pending.filter));

                if (pending.activeExplorerIds.isEmpty()) {
                    readyToNotify.add(pending);
                    iter.remove();
                }
            }
        }
        // now notify
        for (PendingCompletion ready : readyToNotify) {
            notifyCallback(ready.callback, ready.filter,
                    NotifyType.REFRESH_COMPLETE, null);
        }
    }

    /**
     * Called on the executor thread. Cancelling the old timer drops its pending task, and each new
     * Timer starts its own thread.
     */
    private void scheduleSearchComplete() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new Timer("ServiceDiscoveryTimer");
        searchTimer
                .schedule(new SearchCompleteTask(), searchTimeoutMs);
        Logger.logTrace(
                "EndpointDiscoveryService",
                String.format("scheduled search complete, %d",
                        searchTimeoutMs));
    }

    @Override
    public Object getExtra() {
        return this;
    }

    @Override
    public Processor getSession() {
        return new ServiceFilterProcessor<ServiceFilterHandler>(this);
    }

    @Override
    protected Class<?>[] getCallbackInterfaces() {
        return new Class<?>[]{DiscoveryNotifications.class};
    }

    @Override
    public Service registerCallbacks() {
        return descriptor;
    }
}
