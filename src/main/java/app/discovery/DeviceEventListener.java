/*
 * Callback contract for discovery events: each explorer start, stop, device or service find or
 * loss is reported with the DiscoveryListener that caused it, and implementers also expose the
 * DiscoveryStore and ServiceChangeBuffer they use.
 */
package app.discovery;

import discovery.rpc.Device;
import discovery.rpc.Service;

public interface DeviceEventListener
{
    public void onExplorerStarted(final DiscoveryListener caller);
    public void onDeviceFound(final DiscoveryListener caller, final Device device);
    public void onServiceFound(final DiscoveryListener caller, final Service service, final Device device);
    public void onExplorerStopped(final DiscoveryListener caller);
    public void onServiceLost(final DiscoveryListener caller, final Service service, final Device device);
    public boolean onDeviceLost(final DiscoveryListener caller, final Device device);
    public DiscoveryStore getDiscoverer();
    public ServiceChangeBuffer getChangeBuffer();
}
