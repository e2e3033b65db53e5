/*
 * Plain record of one hosted service's launch data, which DefaultFactory passes to
 * ServiceLauncher. All fields are public and mutable, and the three lists start empty.
 */
package platform;

import android.content.Context;

import discovery.rpc.FeatureFlags;
import discovery.rpc.SecurityLevel;
import discovery.rpc.ServiceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to store service tags that are used for launching a service.
 *
 */
public class ServiceInfo {
    public String serviceName;

    public Context context;
    public List<ServiceId> routes = new ArrayList<ServiceId>();
    public List<SecurityLevel> descriptors = new ArrayList<SecurityLevel>();
    public List<FeatureFlags> endpoints = new ArrayList<FeatureFlags>();
    public String deviceName;
    public String hostName;
    public String ipAddress;
    /**
     * Boxed and null by default, so an unset priority can be told apart from any value, including
     * zero.
     */
    public Short priority = null;
    public String label = null;
}
