package app.util;

import discovery.rpc.Device;
import discovery.rpc.DeviceProperties;
import discovery.rpc.Dictionary;
import discovery.rpc.Route;

import java.util.List;
import java.util.Map;

public class DeviceUtil {

    /**
     * Returns the first device whose cdsId matches ignoring case, or null when cdsId is null or
     * empty, the list is empty or nothing matches. Devices with a null or empty cdsId are skipped,
     * so an empty id never matches.
     */
    public static Device findDeviceByCdsId(final List<Device> deviceList, String cdsId) {

        if (!StringUtil.isNullOrEmpty(cdsId)) {

            // The list must not be null: size() is called on it whenever cdsId is non-empty.
            if (deviceList.size() == 0){
                return null;
            }

            for (final Device device : deviceList) {

                String cdsIdInList = device.getCdsId();
                if (!StringUtil.isNullOrEmpty(cdsIdInList)) {

                    // The comparison ignores case, so "ABC" and "abc" find the same device, and
                    // the first match in list order wins.
                    if (cdsId.equalsIgnoreCase(cdsIdInList)) {
                        Logger.logTrace(DeviceUtil.LOG_TAG, "Found CdsId in list:" + CymeRenUtil.describeDeviceLegacy(device));
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decides from the "requireTokenExchange" dictionary entry whether the device needs a token
     * exchange. The answer is true unless that entry holds a value Boolean.valueOf reads as false.
     */
    public static boolean isTokenExchangeRequired(final discovery.rpc.Device device) {

        // A null device is rejected outright instead of being treated as needing a token exchange.
        if(device == null){
            throw new IllegalArgumentException("Device object cannot be null.");
        }

        // Get device capabilities from extended info
        if (device.hasExtendedInfo() && device.getExtendedInfo().hasCapabilities() &&
            device.getExtendedInfo().getDictionary().getEntries() != null) {

            String deviceRequiresTokenExchange = device.getExtendedInfo().getDictionary().getEntries().get("requireTokenExchange");

            if (!StringUtil.isNullOrEmpty(deviceRequiresTokenExchange)) {
                Logger.logTrace(DeviceUtil.LOG_TAG, "requireTokenExchange returning:" + CymeRenUtil.describeDevice(device) + ":" + deviceRequiresTokenExchange);
                // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" or
                // "1" returns false.
                return Boolean.valueOf(deviceRequiresTokenExchange).booleanValue();
            }

            // A capabilities dictionary without the key, or with an empty value, still needs a
            // token exchange.
            Logger.logTrace(DeviceUtil.LOG_TAG, "requireTokenExchange: empty value for require token exchange capabilities, returning true for :" + CymeRenUtil.describeDevice(device));
            return true;

        }

        Logger.logTrace(DeviceUtil.LOG_TAG, "requireTokenExchange: no device capabilities, returning true for :" + CymeRenUtil.describeDevice(device));
        return true;  // everything else requires token exchange
    }

    /**
     *
     * Update ExtendedInfo.
     *
     * @param oldDevice The current old device.
     * @param newDevice The refreshed new device.
     * @return boolean true for device states are updated and device store is need to write.
     *                 false if no updates.
     */
    private static boolean updateExtendedInfo(final Device oldDevice, final Device newDevice)
    {
        // Collects whether any field of oldDevice changed, so the caller knows whether to write
        // the device store. oldDevice is changed in place; newDevice is only read.
        boolean updateDeviceDB = false;

        if (oldDevice.getExtendedInfo() == null && newDevice.getExtendedInfo() == null)
        {
            // now both oldDevice and newDevice extendInfo are null, no update is needed.
            Logger.logTrace(DeviceUtil.LOG_TAG, "updateDeviceExtendedInfoCapabilities: both old/new ExInfo are null");
            return false;
        }
        // The new ExtendedInfo object is shared, not copied, so later changes to it also show up
        // on oldDevice.
        if (oldDevice.getExtendedInfo() == null)
        {
            // old extendInfo is null and newDevice extendedInfo is valid, we can copy directly from new to old
            oldDevice.setExtendedInfo(newDevice.getExtendedInfo());
            return true;  // write to oldDevice DB
        }
        // A missing new ExtendedInfo never clears the stored one.
        if (newDevice.getExtendedInfo() == null)
        {
            // oldDevice extendInfo is valid but newDevice extendInfo is null, use oldDevice extendInfo as is.
            return false; // no update
        }
        // at the end: both old and new device extendInfo are valid. need update when any property are different
        DeviceProperties oldExInfo = oldDevice.getExtendedInfo();
        DeviceProperties newExInfo = newDevice.getExtendedInfo();
        // Each field is compared null-safely and copied only when different, so a field that
        // became null in the new device also becomes null in the old one.
        if(!StringUtil.equalsNullSafe(oldExInfo.getClassMajor(), newExInfo.getClassMajor()))
        {
            oldExInfo.setClassMajor(newExInfo.getClassMajor());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device class major different");
        }
        if(!StringUtil.equalsNullSafe(oldExInfo.getClassMinor(), newExInfo.getClassMinor()))
        {
            oldExInfo.setClassMinor(newExInfo.getClassMinor());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device class minor different");
        }
        if(!StringUtil.equalsNullSafe(oldExInfo.getManufacturer(), newExInfo.getManufacturer()))
        {
            oldExInfo.setManufacturer(newExInfo.getManufacturer());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device manufacturer different");
        }
        if(!StringUtil.equalsNullSafe(oldExInfo.getModel(), newExInfo.getModel()))
        {
            oldExInfo.setModel(newExInfo.getModel());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device model different");
        }
        if(!StringUtil.equalsNullSafe(oldExInfo.getOsMajor(), newExInfo.getOsMajor()))
        {
            oldExInfo.setOsMajor(newExInfo.getOsMajor());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device os major different");
        }
        if(!StringUtil.equalsNullSafe(oldExInfo.getOsMinor(), newExInfo.getOsMinor()))
        {
            oldExInfo.setOsMinor(newExInfo.getOsMinor());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device os minor different");
        }
        // update dictionary entries; always evaluated
        updateDeviceDB = updateDictionary(oldExInfo, newExInfo) || updateDeviceDB;

        return updateDeviceDB;
    }

    /**
     * update dictionary items
     * output:  return value and oldExInfo changed.
     */
    private static boolean updateDictionary(DeviceProperties oldExInfo, DeviceProperties newExInfo){
        // Merges the new dictionary into the old one and returns true when the old one changed.
        // The do/while(false) lets each case leave through break to the single return.
        boolean updateDeviceDB = false;
        Dictionary oldDictionary = oldExInfo.getDictionary();
        Dictionary newDictionary = newExInfo.getDictionary();
        do
        {
            if (oldDictionary == null && newDictionary == null)
            {
                // both dictionary are null so no update is needed
                Logger.logTrace(DeviceUtil.LOG_TAG, "updateDeviceExtendedInfoCapabilities: both old/new dictionary are null");
                break;
            }
            if (oldDictionary == null)
            {
                // the new dictionary replaces the missing old one
                Logger.logTrace(DeviceUtil.LOG_TAG, "updateDeviceExtendedInfoCapabilities: putting newDictionary to empty oldDictionary");
                // The new Dictionary object is shared with oldExInfo, not copied.
                oldExInfo.setDictionary(newDictionary);
                updateDeviceDB = true;
                break;
            }
            // A missing new dictionary never clears the stored one.
            if(newDictionary == null)
            {
                // keep oldDictionary and no update.
                Logger.logTrace(DeviceUtil.LOG_TAG, "updateDeviceExtendedInfoCapabilities: newDictionary is null, keeping oldDictionary");
                break;
            }
            // at end to update entries in oldDictionary with newDictionary for each item if changed.
            Map<String,String> oldEntries = oldDictionary.getEntries();
            Map<String,String> newEntries = newDictionary.getEntries();
            String newValue;
            String oldValue;
            // Only keys present in the new dictionary are visited, so keys found only in the old
            // one are kept. Example: old {a=1, b=2} and new {a=3} end as {a=3, b=2}.
            for (String entryKey : newExInfo.getDictionary().getEntries().keySet()) {
                newValue = newEntries.get(entryKey);
                oldValue = oldEntries.get(entryKey);
                // A key that maps to null in the new dictionary while holding a value in the old
                // one is overwritten with null.
                if (!StringUtil.equalsNullSafe(oldValue, newValue))
                {
                    oldDictionary.putEntry(entryKey,newValue);
                    updateDeviceDB = true;
                    Logger.logTrace(DeviceUtil.LOG_TAG, "updateDeviceExtendedInfoCapabilities: updating Dictionary:" + entryKey + ":" + newValue + " from old:" + oldValue);
                }
            }
        }
        while (false);

        return updateDeviceDB;
    }


    /**
     * Updates or removes a route with the given type from a device object.
     *
     * @param device Previous route will updated or removed.
     * @param newDevice Device contains the new routes to add or update.
     * @param routeType the route type key.
     * @param addRoute true to add or update the route, false to remove it.
     * @return true if the device route has changed.
     */
    public static boolean updateRouteEntry(final Device device, final Device newDevice, final String routeType, final boolean addRoute) {

        // The return value means "device routes changed". It is false only when adding a route the
        // new device lacks, or removing one that is absent.
        boolean wasOperationOkay = true;
        Map<String, Route> deviceRoutes = device.getRoutes();

        // A null route map counts the same as a map without the key.
        if (deviceRoutes == null || !device.getRoutes().containsKey(routeType)) {

            if (addRoute) {

                Route newRoute = newDevice.routes.get(routeType);
                if (newRoute != null){
                    // A copy is stored, so later edits to newDevice's route do not reach the
                    // device.
                    device.addRoute(routeType, newRoute.copy());
                } else {
                    wasOperationOkay = false;
                }

            } else {
                // route does not exist, no need to remove it
                wasOperationOkay = false;
            }

        } else {

            if (addRoute) {
                Route oldRoute = device.routes.get(routeType);
                Route newRoute = newDevice.routes.get(routeType);
                // An existing route is updated field by field. This returns false when nothing
                // differs or the new device has no route of this type.
                return updateRouteFields(oldRoute, newRoute);

            } else {
                // Removing an existing route always reports a change.
                device.routes.remove(routeType);
            }
        }

        return wasOperationOkay;
    }

    /**
     * Updates fields of the old route with the values in the new route.
     * @param oldRoute {@link discovery.rpc.Route}
     * @param newRoute {@link discovery.rpc.Route}
     * @return true if the old route was updated; false otherwise.
     */
    public static boolean updateRouteFields(final Route oldRoute, final Route newRoute) {

        // Copies each differing field from newRoute into oldRoute and returns true when any field
        // changed. If either route is null, nothing changes and false is returned.
        boolean wasOperationOkay = false;
        if(newRoute != null && oldRoute != null) {

            // Null addresses and a null or empty uri in newRoute never clear the old values. The
            // ports are always copied when they differ, zero included.
            if (newRoute.ipv4 != null && !newRoute.ipv4.equals(oldRoute.ipv4)) {
                oldRoute.ipv4 = newRoute.ipv4;
                wasOperationOkay = true;
            }
            if (newRoute.ipv6 != null && !newRoute.ipv6.equals(oldRoute.ipv6)) {
                oldRoute.ipv6 = newRoute.ipv6;
                wasOperationOkay = true;
            }
            if (newRoute.hardwareAddr != null && !newRoute.hardwareAddr.equals(oldRoute.hardwareAddr)) {
                oldRoute.hardwareAddr = newRoute.hardwareAddr;
                wasOperationOkay = true;
            }
            if (newRoute.getUnsecurePort() != oldRoute.getUnsecurePort()) {
                oldRoute.setUnsecurePort(newRoute.getUnsecurePort());
                wasOperationOkay = true;
            }
            if (newRoute.getSecurePort() != oldRoute.getSecurePort()) {
                oldRoute.setSecurePort(newRoute.getSecurePort());
                wasOperationOkay = true;
            }
            if (!StringUtil.isNullOrEmpty(newRoute.getUri()) && !newRoute.getUri().equals(oldRoute.getUri())) {
                oldRoute.setUri(newRoute.getUri());
                wasOperationOkay = true;
            }

        } else {

            Logger.logTrace(DeviceUtil.LOG_TAG, "Routes are not complete.");
        }

        return wasOperationOkay;
    }

    /**
     * Merges newDevice into oldDevice in place. Returns true when anything changed and the device
     * store needs a write; either device being null returns false with no change.
     */
    public static boolean updateDevice(final Device oldDevice, final Device newDevice) {

        if ((oldDevice == null) || (newDevice == null)) {
            return false;
        }

        boolean updateDeviceDB = false;
        // compare all field and only update if different.
        if(!StringUtil.equalsNullSafe(oldDevice.getFriendlyName(), newDevice.getFriendlyName())) {
            oldDevice.setFriendlyName(newDevice.getFriendlyName());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "friendly name different");
        }
        if(!StringUtil.equalsNullSafe(oldDevice.getAccountHint(), newDevice.getAccountHint())) {
            oldDevice.setAccountHint(newDevice.getAccountHint());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "account hint different");
        }
        if(!StringUtil.equalsNullSafe(oldDevice.getFamilyHint(), newDevice.getFamilyHint())) {
            oldDevice.setFamilyHint(newDevice.getFamilyHint());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "family hint different");
        }
        // Device type is compared with !=, as a value rather than through equals.
        if(oldDevice.getDeviceType() != newDevice.getDeviceType()){
            oldDevice.setDeviceType(newDevice.getDeviceType());
            updateDeviceDB = true;
            Logger.logTrace(DeviceUtil.LOG_TAG, "device type different");
        }

        // updateExtendedInfo is called first so that it always runs, even when an earlier field
        // already changed.
        updateDeviceDB = updateExtendedInfo(oldDevice, newDevice) || updateDeviceDB;

        return updateDeviceDB;
    }

    private static final String LOG_TAG = "WPDeviceUtil";
}
