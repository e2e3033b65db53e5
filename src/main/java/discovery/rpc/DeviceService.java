/*
 * Declares the operations for devices and their service routes: registering, forgetting and
 * looking up devices; adding, replacing, refreshing and removing services with tag lists; and
 * listing or filtering both by a BaseFault argument. Seven of its methods declare o.a.b.h_2, the
 * same type that the field read and write methods in this package throw.
 */
package discovery.rpc;

import java.util.List;

public interface DeviceService
{
	/**
	 * Returns a UserListener, the same type that addRegistration, updateRegistration and
	 * removeRegistration take.
	 */
	UserListener registerDevice(String firstId, String secondId, int number, short code);

	List<ServiceRoute> getServicesOfDevice(TokenOptions device);

	void forgetDevice(String id);

	List<ServiceRoute> getServicesByFilter(BaseFault bf) throws o.a.b.h_2;

	void reset();

	void addRegistration(UserListener listener);

	void addService(ServiceRoute service, List<String> tags);

	void addServiceFlagged(ServiceRoute value, List<String> tags, boolean flag) throws o.a.b.h_2;

	void addDevices(List<TokenOptions> devices);

	void updateAccess(boolean enabled, int value, List<String> names) throws o.a.b.h_2;

	ServiceRoute replaceService(ServiceRoute oldService, List<String> tags) throws o.a.b.h_2;

	List<String> getServiceNames();

	List<TokenOptions> getDevicesByFilter(BaseFault f);

	void removeService(ServiceRoute service);

	void removeServiceNames(List<String> c) throws o.a.b.h_2;

	void updateRegistration(UserListener listener);

	void refreshService(ServiceRoute service);

	void refreshServiceWithTags(ServiceRoute service, List<String> names) throws o.a.b.h_2;

	ListController findDeviceInfo(String id);

	void removeRegistration(UserListener listener);

	String resolveAddress(String uuid) throws o.a.b.h_2;

	TokenOptions getDevice(String uuid);

	List<ServiceRoute> listServices();

	List<DeviceServiceList> listRegistrations();
}
