/*
 * Contract for a discovery component that can be started, stopped, switched active or searchable,
 * given an id, told to drop an explorer, and handed service changes to notify, commit, flush or
 * reset.
 */
package app.discovery;

import discovery.rpc.DeviceService;

public interface DiscoveryListener {

    public void setActive(boolean active);

    public void setSearchable(boolean searchable);

    public boolean isActive();

    public void start();

    public void stop();

    public void removeExplorer(String id);

    public void notifyChanges(DeviceEventListener listener,
                              DeviceService service, ServiceChanges changes);

    public void commitChanges(ServiceChanges changes, boolean isComplete);

    public void flush();

    public void reset();

    public String[] getSupportedTypes();

    public String getId();

    public void setId(String id);
}
