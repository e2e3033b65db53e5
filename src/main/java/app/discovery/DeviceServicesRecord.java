package app.discovery;

import app.core.manager.PlatformCoreManager;
import discovery.rpc.Device;
import discovery.rpc.Route;
import discovery.rpc.Service;
import app.util.DeviceUtil;
import app.util.Logger;
import app.sdk.core.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents a possibly aggregated Device, and the associated Services
 * Since different explorers with potentially different Device route views may find the same device/services
 */
public class DeviceServicesRecord {
    /**
     * A copy of the discovered device with its route table cleared; routes from explorers are
     * merged in through applyRouteChanges.
     */
    private Device localDevice;
    private final Map<String, Service> services;
    private final Map<String, Boolean> enabledExplorers;
    /**
     * One route-only Device per explorer id, created lazily by getExplorerRoute.
     */
    private Map<String, Device> explorerRoutes;
    /**
     * Explorer ids in preference order, head first; initPriority sets ssdp, mdns, tclocal.
     */
    private LinkedList<String> priority;

    /**
     * Constructs a <code>DeviceServicesRecord</code> with the
     * specified <code>Device</code> loaded into the record
     *
     * @param device
     */
    public DeviceServicesRecord(final Device device) {
        this(device, null);
    }

    /**
     * Constructs a <code>DeviceServicesRecord</code> with the
     * specified <code>Device</code> loaded into the record
     * and a new added <tt>Service</tt>
     *
     * @param device new device
     * @param newService new service
     */
    public DeviceServicesRecord(final Device device, final Service newService) {
        if (device != null) {
            // Copied and stripped of routes so later route merges do not change the caller's
            // device.
            this.localDevice = new Device(device);
            this.localDevice.routes = null;
        }

        this.services = new HashMap<String, Service>();

        if (newService != null) {
            this.services.put(newService.getSid(), newService);
        }

        this.enabledExplorers = new HashMap<String, Boolean>();

        this.explorerRoutes = new HashMap<String, Device>();

        this.priority = new LinkedList<String>();

        initPriority();
    }

    private static RouteChange applyRouteChanges(final DiscoveryListener explorer, final Device dest, final Device src, final DeviceServicesRecord record) {
        // This function updates route entries of dest from src

        if (src == null || dest == null) {
            return new RouteChange(false, false); // nothing to update
        }

        final boolean isDeviceInfoUpdated = DeviceUtil.updateDevice(dest, src);

        Logger.logTrace("DeviceServicesRecord", "device info changed=" + isDeviceInfoUpdated);

        boolean isChanged = false, updateLocal = false;

        // For the inet transport, when a record is passed, the route goes into that explorer's own
        // route entry instead of the shared device, so each explorer's inet view can be compared
        // later.
        for (String route : explorer.getTransports()) {
            if (record != null && route.equals("inet")) {
                // Updating record with local route
                String discoveryId = explorer.getId();
                isChanged |= DeviceUtil.updateRouteEntry(record.getExplorerRoute(discoveryId), src, route, true);
                updateLocal = true;

                Logger.logTrace("DeviceServicesRecord", String.format("Updating record with local route. Explorer: %s Info changed: %s",
                        discoveryId, isChanged));
            } else {
                isChanged |= DeviceUtil.updateRouteEntry(dest, src, route, true);
            }
        }

        Logger.logTrace("DeviceServicesRecord", "route changed=" + isChanged);

        return new RouteChange(isDeviceInfoUpdated || isChanged, updateLocal);
    }

   /**
     * Return the <code>Route</code> for a given <code>String</code>
     * key, returns null if there are no routes
     *
     * @param device
     * @param key
     * @return route for key, or null
     */
    private Route getRoute(final Device device, final String key) {
        if (device == null) {
            return null;
        }

        Map<String, Route> routeTable = device.routes;
        if (routeTable == null || routeTable.size() == 0) {
            return null;
        } else {
            return routeTable.get(key);
        }
    }

    /**
     * Returns the first id in priority order that is in keys, or null if none is.
     */
    private synchronized String pickPreferred(final Set<String> keys) {
        for (String key : priority) {
            if (keys.contains(key)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Returns <code>true</code> if the explorer is the local
     * explorer and the route is the inet route.
     *
     * @param explorer
     * @param route
     * @return <b>true</b> if local, <b>false</b> otherwise
     */
    private static boolean isLocalRoute(final DiscoveryListener explorer, final String route) {
        return ("tclocal".equals(explorer.getId()) && "inet".equals(route));
    }

    // Compares two routes
    private static boolean routesEqual(final Route route1, final Route route2) {
        // A null first route equals a null second route; otherwise the comparison is delegated to
        // updateRouteFields on a copy so the stored route is not changed.
        if (route1 == null) {
            return route2 == null || DeviceUtil.updateRouteFields(new Route(), route2);
        } else {
            return DeviceUtil.updateRouteFields(route1.copy(), route2);
        }
    }

    /**
     * Sets the enabled state of the specified explorer, and returns changed
     *
     * @param discoveryId id of a discovery explorer
     * @param enabled
     * @return true if changed
     */
    private synchronized boolean setExplorerEnabled(final String discoveryId, final Boolean enabled) {
        // Returns false without logging when the state is unchanged; an explorer never seen counts
        // as disabled.
        if (isExplorerEnabled(discoveryId) == enabled) {
            return false;
        }

        // Taken before the update so the inet explorer count can be compared after it and logged
        // only when the count changes.
        SortedSet<String> oldInetExplorers = getExplorersWithRoute("inet");
        enabledExplorers.put(discoveryId, enabled);

        try {
            // Record discovery through an inet explorer
            if (enabled && getRouteNames(discoveryId).contains("inet")) {
                logDiscoveryCount(discoveryId);
            }

            final SortedSet<String> newInetExplorers = getExplorersWithRoute("inet");
            if (oldInetExplorers.size() != newInetExplorers.size()) {
                // Report # of inet explorers
                logExplorerCount(newInetExplorers);
            }
        } catch (final Exception ex) {
            Logger.logTrace("DeviceServicesRecord", "Caught error when generating ", ex);
        }

        return true;
    }

    // Strips away routes from the device
    private Device removeRoutes(final Device device) {
        for (String discoveryId : getEnabledServiceIds()) {
            device.getRoutes().remove(discoveryId);
        }
        return device;
    }

    private void logExplorerCount(final SortedSet<String> inetExplorers)
    {
        Logger.recordMetric(null, buildRouteKey(inetExplorers), Logger.Metrics.MetricType.COUNTER, 1.0);
    }

    private Device filterRoutes(final Device device) {
        final Map<String, Route> routes = device.getRoutes();

        // A device with no routes is returned unfiltered.
        if (this.localDevice.routeCount() == 0) {
            Logger.logTrace("DeviceServicesRecord", PlatformUtil.describeDeviceLegacy(this.localDevice) + " is enabled but it does not have any routes.");
            return device;
        }

        final Set<String> enabledServiceIds = getEnabledServiceIds();

        final Iterator<Map.Entry<String, Route>> it = routes.entrySet().iterator();
        while (it.hasNext()) {
            // Drops every route whose key is not a transport of some enabled explorer.
            if (!enabledServiceIds.contains(it.next().getKey())) {
                it.remove();
            }
        }

        return device;
    }

    // Returns a version of the device with its single best route
    private synchronized Device buildRoutedDevice()
    {
        // Copy the converged device
        Device routedDevice = this.localDevice.copy();

        // Pick the best explorer that is enabled
        String bestRoute = pickPreferred(getEnabledExplorers());

        // Otherwise fall back to any recorded explorer
        if (bestRoute == null) {
            bestRoute = pickPreferred(enabledExplorers.keySet());
        }

        // If there is a best route, set it
        if (bestRoute != null) {
            // Only the chosen explorer's inet route goes into the copy, replacing any inet route
            // already on it.
            routedDevice.putRoute("inet", getRoute(getExplorerRoute(bestRoute), "inet"));
        }

        Logger.logTrace("DeviceServicesRecord", String.format("Returning inet route from explorer %s; inet explorers recorded: %d, inet explorers enabled: %d",
                bestRoute, explorerRoutes.size(), getExplorersWithRoute("inet").size()));

        return routedDevice;
    }

    private Set<String> getEnabledExplorers()
    {
        final Set<String> enabledExplorerKeys = new HashSet<String>(enabledExplorers.keySet().size());

        for (final String key : enabledExplorers.keySet())
        {
            if (enabledExplorers.get(key).booleanValue())
            {
                enabledExplorerKeys.add(key);
            }
        }

        return enabledExplorerKeys;
    }

    private synchronized void promoteExplorer(final String localExplorer)
    {
        // Moves the explorer to the head only if it was already in the priority list; an unknown
        // id is not added.
        if (priority.remove(localExplorer))
        {
            priority.addFirst(localExplorer);
        }
    }

    private Set<String> getEnabledServiceIds()
    {
        final Set<String> serviceIds = new HashSet<String>();

        for (String discoveryId : enabledExplorers.keySet()) {
            if (enabledExplorers.get(discoveryId)) {
                serviceIds.addAll(getRouteNames(discoveryId));
            }
        }

        return serviceIds;
    }

    private SortedSet<String> getExplorersWithRoute(final String routeKey)
    {
        Set<String> enabledExplorers = getEnabledExplorers();
        SortedSet<String> explorersWithRoute = new TreeSet<String>();

        for (String discoveryId : enabledExplorers)
        {
            if (getRouteNames(discoveryId).contains(routeKey))
            {
                explorersWithRoute.add(discoveryId);
            }
        }

        return explorersWithRoute;
    }

    private List<String> getRouteNames(final String discoveryId)
    {
        final DiscoveryListener explorer = getManager().findExplorer(discoveryId);

        if (explorer == null)
        {
            return Collections.emptyList();
        }

        final String[] routeNames = explorer.getTransports();

        if (routeNames == null)
        {
            return Collections.emptyList();
        }

        return Arrays.asList(routeNames);
    }

    /**
     * addFirst in reverse order, so the final order is ssdp, mdns, tclocal.
     */
    private synchronized void initPriority()
    {
        priority.clear();
        priority.addFirst("tclocal");
        priority.addFirst("mdns");
        priority.addFirst("ssdp");
    }

    private void logDiscoveryCount(final String discoveryId)
    {
        Logger.recordMetric(null, buildDiscoveryKey(discoveryId), Logger.Metrics.MetricType.COUNTER, 1.0);
    }

    // Returns a copy of this device
    public synchronized Device getDeviceInfo()
    {
        Device resultDevice = null;

        resultDevice = buildRoutedDevice();

        // When no route is enabled the routed copy is returned as is; otherwise routes keyed by
        // enabled explorers' transports are removed.
        if (!hasEnabledRoute()) {
            return resultDevice;
        }

        removeRoutes(resultDevice);

        return resultDevice;
    }

    protected synchronized Device getExplorerRoute(final String discoveryId)
    {
        Device explorerRoute = explorerRoutes.get(discoveryId);
        if (explorerRoute == null) {
            explorerRoute = new Device();
            explorerRoutes.put(discoveryId, explorerRoute);
        }
        return explorerRoute;
    }

    /**
     * Return <code>Device</code> information for this record,
     * filtered to only those routes associated with enabled services
     *
     * @param filterRoutes
     * @return <code>Device</code> information
     */
    public synchronized Device getDeviceInfoFor(final boolean filterRoutes) {
        Device resultDevice = buildRoutedDevice();

        // With filterRoutes set, a record without an enabled route gives null; without it the
        // unfiltered copy is always returned.
        if (hasEnabledRoute() && filterRoutes) {
            filterRoutes(resultDevice);
            return resultDevice;
        }

        return filterRoutes ? null : resultDevice;
    }


    /**
     * Return a <code>Service</code> associated with this device record
     * if the specified <code>isEnabled</code> state matches the record's state
     *
     * @param isEnabled the enabled state we're looking for
     * @param serviceId the id of the service in question
     * @return the associated <code>Service</code> or null
     */
    public synchronized Service getServiceIfState(final boolean isEnabled, final String serviceId) {
        if (hasEnabledRoute() == isEnabled) {
            return services.get(serviceId);
        } else {
            return null;
        }
    }

    // Returns a string key representing the INET routes on the device
    /*package*/String buildRouteKey(final SortedSet<String> routeNames)
    {
        // Builds names from the sorted explorer ids, e.g. {mdns, ssdp} gives "mdns_ssdp_", and an
        // empty set gives "NONE".
        final StringBuilder names = new StringBuilder();
        
        if (routeNames.size() == 0)
        {
            names.append("NONE");
        }
        else
        {
            for (String routeName : routeNames)
            {
                names.append(routeName);
                names.append("_");
            }
        }

        final StringBuilder uniques = new StringBuilder();

        if (routeNames.size() == 0)
        {
            uniques.append("NONE");
        }
        else
        {
            final Route[] routes = new Route[routeNames.size()];
            int index = 0;
            
            // Pull out an ordered array of routes to compare
            for (String routeName : routeNames)
            {
                routes[index++] = getRoute(getExplorerRoute(routeName), "inet");
            }
            
            // For each explorer i the first entry is i, replaced by the first earlier index j
            // whose inet route is not equal, so three explorers can produce a string like "0.0.1".
            final int[] unique = new int[routes.length];
            for (int i = 0; i < unique.length; i++)
            {
                boolean isNew = true;
                unique[i] = i;
            
                for (int j = 0; j < i && isNew; j++)
                {
                    if (!routesEqual(routes[i], routes[j]))
                    {
                        unique[i] = j;
                        isNew = false;
                    }
                }
                
                if (i != 0)
                {
                    uniques.append(".");
                }
                
                uniques.append(unique[i]);
            }
        }
        
        return String.format("%s%s%s", "INET_EXPLORERS_", names, uniques);
    }

    public synchronized void onDeviceUpdated(final Device updatedLocalDevice)
    {
        if (this.localDevice == null)
        {
            return;
        }
        
        // Any explorer whose inet route no longer matches this one is disabled, so it must confirm
        // the route again.
        final Route localRoute = getRoute(updatedLocalDevice, "inet");
        
        for (Map.Entry<String, Device> explorerRouteEntry : this.explorerRoutes.entrySet())
        {
            final Route explorerRoute = getRoute(explorerRouteEntry.getValue(), "inet");
            
            if (!routesEqual(localRoute, explorerRoute))
            {
                // Routes are no longer the same, we need to start over for these explorers
                this.enabledExplorers.put(explorerRouteEntry.getKey(), false);
            }
        }
    }

    /**
     * Disables the specified explorer
     *
     * @param explorer
     * @return <code>true</code> if the explorer was enabled before
     */
    public synchronized boolean disableExplorer(final DiscoveryListener explorer)
    {
        boolean enableChange = false;
        final String discoveryId = explorer.getId();

        if (enabledExplorers.containsKey(discoveryId) && enabledExplorers.get(discoveryId))
        {
            enabledExplorers.put(discoveryId, false);
            enableChange = true;

            // Checks every recorded explorer against the route of the explorer just disabled.
            if (this.explorerRoutes.containsKey(discoveryId))
            {
                // Check if previous routes match for suspect explorers.
                onDeviceUpdated(this.explorerRoutes.get(discoveryId));
            }
        }

        return enableChange;
    }

    /**
     * Updates the local <code>Device</code> based on the explorer
     * provided, and enables the explorer. If there was a change in
     * the record, <code>true</code> is returned.
     *
     * @param explorer
     * @return <code>true</code> if changes have occurred
     */
    public synchronized boolean updateExplorer(final DiscoveryListener explorer, final Device updatedDevice)
    {
        Logger.logTrace("DeviceServicesRecord", "old device=" + PlatformUtil.describeDeviceLegacy(this.localDevice) + ", new device=" + PlatformUtil.describeDeviceLegacy(updatedDevice));

        // Enable this explorer, and determine if the enabled state changed
        final boolean enableChange = setExplorerEnabled(explorer.getId(), true);

        // Update the local device based on the contribution from this explorer
        // Also returns information on whether the local device changed
        final RouteChange chg = applyRouteChanges(explorer, this.localDevice, updatedDevice, this);

        // An explorer is moved to the head of the priority list only when it was newly enabled and
        // its inet route was recorded per explorer, and never for tclocal.
        if (enableChange && chg.routeChanged && !isLocalRoute(explorer, "inet"))
        {
            promoteExplorer(explorer.getId());
        }

        return enableChange || chg.changed;
    }

    /**
     * Adds a <code>Service</code> to the local set of
     * services.
     *
     * @param service
     * @return <code>true</code> if the service was added, <code>false</code> otherwise
     */
    public synchronized boolean addService(final Service service) {
        final String sid = service.getSid();

        // A service with a known sid replaces the old one only when isSameAs reports a difference.
        if (services.containsKey(sid)) {
            if (!services.get(sid).isSameAs(service)) {
                services.put(sid, service);
                return true;
            }
        } else {
            services.put(sid, service);
            return true;
        }

        return false;
    }

    // Fetches the platform core manager
    /*package*/PlatformCoreManager getManager()
    {
        return PlatformCoreManager.getInstance();
    }

    // Returns a key representing discovery using the explorer with the specified ID
    /*package*/String buildDiscoveryKey(final String discoveryId)
    {
        return String.format("%s%s", "INET_DISCOVERY_", discoveryId);
    }

    /**
     * Returns the list of services associated with the given
     * enabled state
     *
     * @param isEnabled
     * @return a <code>List</code> of services with the specified state
     */
    public synchronized List<Service> getServicesByState(final boolean isEnabled) {
        final List<Service> result = new ArrayList<Service>();

        if (hasEnabledRoute() != isEnabled) {
            return result;
        }

        // For the local device only callback descriptors whose name passes extractSuffix are
        // listed; for remote devices all services are.
        if (PlatformUtil.isLocalDevice(this.localDevice)) {
            for (Service service : services.values()) {
                if (PlatformUtil.isCallbackDescriptor(service)) {
                    if (PlatformUtil.extractSuffix(service.getName())) {
                        result.add(service);
                    }
                }
            }
        } else {
            result.addAll(services.values());
        }

        return result;
    }

    public synchronized Service getService(String sid)
    {
        return this.services.get(sid);
    }

    public synchronized List<Service> getAllServices()
    {
        List<Service> returnSvcList = new ArrayList<Service>();
        returnSvcList.addAll(services.values());
        return returnSvcList;
    }

    /**
     * Returns <code>true</code> if this device has an enabled route, <code>false</code> otherwise
     *
     * @return is enabled
     */
    public synchronized boolean hasEnabledRoute() {
        // The local device always counts as enabled, whatever the explorer states.
        if (PlatformUtil.isLocalDevice(this.localDevice)) {
            return true;
        }

        for (String discoveryId : enabledExplorers.keySet()) {
            if (enabledExplorers.get(discoveryId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns <code>true</code> if the specified explorer is enabled, <code>false</code> otherwise
     *
     * @param discoveryId the explorer type
     * @return is enabled
     */
    public synchronized boolean isExplorerEnabled(final String discoveryId) {
        return enabledExplorers.containsKey(discoveryId) ? enabledExplorers.get(discoveryId) : false;
    }

    /**
     * Remove the service with the specified <code>sid</code> from this device's listed services
     *
     * @param sid the id of the service to remove
     * @return <code>true</code> if a service was removed, <code>false</code> otherwise
     */
    public synchronized boolean removeService(final String sid) {
        if (services.containsKey(sid)) {
            services.remove(sid);
            return true;
        }

        return false;
    }

    /**
     * changed: the device info or a route changed; routeChanged: an inet route was written per
     * explorer.
     */
    private static class RouteChange
    {
        boolean changed;
        boolean routeChanged;

        public RouteChange(final boolean changed, final boolean routeChanged)
        {
            this.changed = changed;
            this.routeChanged = routeChanged;
        }
    }
}
