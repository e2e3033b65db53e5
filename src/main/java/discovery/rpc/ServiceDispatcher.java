/*
 * Routes one incoming call. It takes the message header, passed in or read from iprot, and matches
 * its name against a fixed list of method names. For the match, it reads that method's argument
 * struct, calls one method of the wrapped DeviceService and writes a reply with the request's
 * sequence number to oprot. Every branch follows one order: read arguments, iprot.p(), service
 * call, reply header with byte 2, result struct, oprot.z() and oprot.a().b(). An unmatched name
 * gets an error reply with header byte 3. An o.a.b.n.j_2 caught during dispatch also gets an error
 * reply and makes the call return false.
 */
package discovery.rpc;

/**
 * Dispatches incoming calls by method name to the wrapped {@link DeviceService} and writes the replies.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ServiceDispatcher<I extends DeviceService> implements o.a.b.i_2 {
	private DeviceService service;

	public ServiceDispatcher(DeviceService s) {
		this.service = s;
	}

	@Override
	public boolean a(o.a.b.n.i_2 iprot, o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
		// Passes a null header, so process reads the header from iprot itself.
		return this.process(iprot, oprot, null);
	}

	// When thdr is non-null no header is read, so the caller must already have taken it off iprot,
	// or the argument reads would start in the wrong place. The header read sits outside the try
	// below, so a failure there propagates with no reply.
	@SuppressWarnings("unchecked")
	public boolean process(o.a.b.n.i_2 iprot, o.a.b.n.i_2 oprot, o.a.b.n.h_2 thdr) throws o.a.b.h_2 {
		/* Use the given message header, or read it from the input protocol */
		o.a.b.n.h_2 msg = (thdr == null) ? iprot.o() : thdr;
		// Copied once and echoed in every reply header; a request with msg.c of 42 is answered
		// with 42, whether the reply is a result or an error.
		int seqid = msg.c;

		// Only o.a.b.n.j_2 is caught. Any other exception from reading, the service call or
		// writing reaches the caller with no error reply, and a null method name would throw
		// NullPointerException at the first equals.
		try {
			// Sample branch: a registerService call with seqid 42 reads RegisterServiceArgs and
			// passes args.service and args.serviceList to replaceService. It answers with header
			// registerService, byte 2, seqid 42, followed by a RegisterServiceResult holding that
			// return value.
			if (msg.a.equals("registerService")) {
				RegisterServiceArgs args = new RegisterServiceArgs();
				args.read(iprot);
				iprot.p();
				RegisterServiceResult result = new RegisterServiceResult();
				result.success = service.replaceService(args.service, args.serviceList);
				oprot.a(new o.a.b.n.h_2("registerService", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// deregisterService calls refreshService and assigns nothing on its result before
			// writing it. The branches for deregisterCallback, search, searchAll, cancelSearch,
			// both registrar listener names, verifyConnectivity, clearDiscoveredCache,
			// setDiscoverable, both data exporter names and cymerenConsumerInit reply the same
			// way.
			if (msg.a.equals("deregisterService")) {
				DeregisterServiceArgs args = new DeregisterServiceArgs();
				args.read(iprot);
				iprot.p();
				DeregisterServiceResult result = new DeregisterServiceResult();
				service.refreshService(args.service);
				oprot.a(new o.a.b.n.h_2("deregisterService", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("registerCallback")) {
				RegisterCallbackArgs args = new RegisterCallbackArgs();
				args.read(iprot);
				iprot.p();
				RegisterCallbackResult result = new RegisterCallbackResult();
				result.success = service.registerDevice(args.cbIdPrefix, args.internalTransport, args.accessLevel, args.version);
				oprot.a(new o.a.b.n.h_2("registerCallback", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("deregisterCallback")) {
				DeregisterCallbackArgs args = new DeregisterCallbackArgs();
				args.read(iprot);
				iprot.p();
				DeregisterCallbackResult result = new DeregisterCallbackResult();
				service.removeRegistration(args.cb);
				oprot.a(new o.a.b.n.h_2("deregisterCallback", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("getLocalRegisteredServices")) {
				GetLocalRegisteredServicesArgs args = new GetLocalRegisteredServicesArgs();
				args.read(iprot);
				iprot.p();
				GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
				result.success = service.listServices();
				oprot.a(new o.a.b.n.h_2("getLocalRegisteredServices", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("search")) {
				SearchArgs args = new SearchArgs();
				args.read(iprot);
				iprot.p();
				SearchResult result = new SearchResult();
				service.refreshServiceWithTags(args.sd, args.explorerIds);
				oprot.a(new o.a.b.n.h_2("search", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// searchAll and setDiscoverable below both call updateAccess with args.discoverable,
			// args.timeout and args.explorerIds, so they differ only in their argument and result
			// classes and in the reply name.
			if (msg.a.equals("searchAll")) {
				SearchAllArgs args = new SearchAllArgs();
				args.read(iprot);
				iprot.p();
				SearchAllResult result = new SearchAllResult();
				service.updateAccess(args.discoverable, args.timeout, args.explorerIds);
				oprot.a(new o.a.b.n.h_2("searchAll", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("cancelSearch")) {
				CancelSearchArgs args = new CancelSearchArgs();
				args.read(iprot);
				iprot.p();
				CancelSearchResult result = new CancelSearchResult();
				service.removeServiceNames(args.explorerIds);
				oprot.a(new o.a.b.n.h_2("cancelSearch", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// addRegistrarListener calls updateRegistration, and removeRegistrarListener below
			// calls addRegistration; each passes args.listener and writes a result with nothing
			// assigned.
			if (msg.a.equals("addRegistrarListener")) {
				AddRegistrarListenerArgs args = new AddRegistrarListenerArgs();
				args.read(iprot);
				iprot.p();
				AddRegistrarListenerResult result = new AddRegistrarListenerResult();
				service.updateRegistration(args.listener);
				oprot.a(new o.a.b.n.h_2("addRegistrarListener", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("removeRegistrarListener")) {
				RemoveRegistrarListenerArgs args = new RemoveRegistrarListenerArgs();
				args.read(iprot);
				iprot.p();
				RemoveRegistrarListenerResult result = new RemoveRegistrarListenerResult();
				service.addRegistration(args.listener);
				oprot.a(new o.a.b.n.h_2("removeRegistrarListener", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// The list goes into result.services. GetKnownDevicesResult writes it as its success
			// field and leaves it out when getDevicesByFilter returns null.
			if (msg.a.equals("getKnownDevices")) {
				GetKnownDevicesArgs args = new GetKnownDevicesArgs();
				args.read(iprot);
				iprot.p();
				GetKnownDevicesResult result = new GetKnownDevicesResult();
				result.services = service.getDevicesByFilter(args.filter);
				oprot.a(new o.a.b.n.h_2("getKnownDevices", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("verifyConnectivity")) {
				VerifyConnectivityArgs args = new VerifyConnectivityArgs();
				args.read(iprot);
				iprot.p();
				VerifyConnectivityResult result = new VerifyConnectivityResult();
				service.addDevices(args.devices);
				oprot.a(new o.a.b.n.h_2("verifyConnectivity", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("getFilteredServices")) {
				GetFilteredServicesArgs args = new GetFilteredServicesArgs();
				args.read(iprot);
				iprot.p();
				GetFilteredServicesResult result = new GetFilteredServicesResult();
				result.services = service.getServicesByFilter(args.filter);
				oprot.a(new o.a.b.n.h_2("getFilteredServices", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("getAllServices")) {
				GetAllServicesArgs args = new GetAllServicesArgs();
				args.read(iprot);
				iprot.p();
				GetAllServicesResult result = new GetAllServicesResult();
				result.services = service.listRegistrations();
				oprot.a(new o.a.b.n.h_2("getAllServices", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("getServicesByDevice")) {
				GetServicesByDeviceArgs args = new GetServicesByDeviceArgs();
				args.read(iprot);
				iprot.p();
				GetServicesByDeviceResult result = new GetServicesByDeviceResult();
				result.success = service.getServicesOfDevice(args.device);
				oprot.a(new o.a.b.n.h_2("getServicesByDevice", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// getDevice and getConnectionInfo below both take args.uuid but pass it to getDevice
			// and findDeviceInfo respectively.
			if (msg.a.equals("getDevice")) {
				GetDeviceArgs args = new GetDeviceArgs();
				args.read(iprot);
				iprot.p();
				GetDeviceResult result = new GetDeviceResult();
				result.success = service.getDevice(args.uuid);
				oprot.a(new o.a.b.n.h_2("getDevice", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("getConnectionInfo")) {
				GetConnectionInfoArgs args = new GetConnectionInfoArgs();
				args.read(iprot);
				iprot.p();
				GetConnectionInfoResult result = new GetConnectionInfoResult();
				result.success = service.findDeviceInfo(args.uuid);
				oprot.a(new o.a.b.n.h_2("getConnectionInfo", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// No argument value is passed on, since service.reset() takes none.
			if (msg.a.equals("clearDiscoveredCache")) {
				ClearDiscoveredCacheArgs args = new ClearDiscoveredCacheArgs();
				args.read(iprot);
				iprot.p();
				ClearDiscoveredCacheResult result = new ClearDiscoveredCacheResult();
				service.reset();
				oprot.a(new o.a.b.n.h_2("clearDiscoveredCache", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("getAvailableExplorers")) {
				GetAvailableExplorersArgs args = new GetAvailableExplorersArgs();
				args.read(iprot);
				iprot.p();
				GetAvailableExplorersResult result = new GetAvailableExplorersResult();
				result.explorers = service.getServiceNames();
				oprot.a(new o.a.b.n.h_2("getAvailableExplorers", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("setDiscoverable")) {
				SetDiscoverableArgs args = new SetDiscoverableArgs();
				args.read(iprot);
				iprot.p();
				SetDiscoverableResult result = new SetDiscoverableResult();
				service.updateAccess(args.discoverable, args.timeout, args.explorerIds);
				oprot.a(new o.a.b.n.h_2("setDiscoverable", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("registerDataExporter")) {
				RegisterDataExporterArgs args = new RegisterDataExporterArgs();
				args.read(iprot);
				iprot.p();
				RegisterDataExporterResult result = new RegisterDataExporterResult();
				service.addService(args.dataExporter, args.supportedServices);
				oprot.a(new o.a.b.n.h_2("registerDataExporter", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("deregisterDataExporter")) {
				DeregisterDataExporterArgs args = new DeregisterDataExporterArgs();
				args.read(iprot);
				iprot.p();
				DeregisterDataExporterResult result = new DeregisterDataExporterResult();
				service.removeService(args.dataExporter);
				oprot.a(new o.a.b.n.h_2("deregisterDataExporter", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			if (msg.a.equals("cymerenConsumerInit")) {
				CymerenConsumerInitArgs args = new CymerenConsumerInitArgs();
				args.read(iprot);
				iprot.p();
				CymerenConsumerInitResult result = new CymerenConsumerInitResult();
				service.forgetDevice(args.consumerId);
				oprot.a(new o.a.b.n.h_2("cymerenConsumerInit", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			// The reply class here is AppIdResult, while the header name is still getAppId.
			if (msg.a.equals("getAppId")) {
				GetAppIdArgs args = new GetAppIdArgs();
				args.read(iprot);
				iprot.p();
				AppIdResult result = new AppIdResult();
				result.success = service.resolveAddress(args.sid);
				oprot.a(new o.a.b.n.h_2("getAppId", (byte) 2, seqid));
				result.write(oprot);
				oprot.z();
				oprot.a().b();
				return true;
			}
			/* Unknown method: skip the arguments and reply with an error */
			o.a.b.n.l_2.a(iprot, (byte) 12);
			iprot.p();
			// No name matched, so the arguments were skipped by o.a.b.n.l_2.a with 12 and
			// iprot.p() was called. A call named foo with seqid 5 then gets an o.a.b.c with code 1
			// and text Invalid method name: 'foo', under header foo, byte 3, seqid 5.
			o.a.b.c x = new o.a.b.c(1, "Invalid method name: '" + msg.a + "'");
			oprot.a(new o.a.b.n.h_2(msg.a, (byte) 3, msg.c));
			x.a(oprot);
			oprot.z();
			oprot.a().b();

			// An unknown name still counts as handled and returns true.
			return true;

		} catch (o.a.b.n.j_2 e) {
			/* The request could not be read: reply with an error */
			iprot.p();

			// Sends error code 7 with the exception's message, under the request's name, byte 3
			// and the same seqid; this path is the only one that returns false.
			o.a.b.c x = new o.a.b.c(7, e.getMessage());
			oprot.a(new o.a.b.n.h_2(msg.a, (byte) 3, seqid));
			x.a(oprot);
			oprot.z();
			oprot.a().b();

			return false;
		}
	}

}
