/*
 * Declares two discovery notifications in ServicesCallback and sends them through CallbackClient.
 * Each client call writes a message header with the method name, byte 1 and the next sequence
 * number, then serializes a RefreshCompleteArgs or ServicesUpdateArgs built from its parameters,
 * then calls z() and a().b() on the same protocol. The argument classes have write but no read, so
 * this code only produces these messages. CallbackClientFactory hands the one protocol it is given
 * to the client for both directions.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * Callback interface for discovery updates, with its argument structs and a client that sends them.
 */
@SuppressWarnings("unused")
public class DiscoveryNotifications {
	public static final class RefreshCompleteArgs implements Serializable {
		private static final o.a.b.n.d FILTER_DESC = new o.a.b.n.d("filter", (byte) 13, (short) 1);

		public java.util.Map<String, String> filter;

		public RefreshCompleteArgs(java.util.Map<String, String> filter) {
			this.filter = filter;
		}


		public void write(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
			o.a.b.n.n_2 struct = new o.a.b.n.n_2("refreshComplete_args");
			oprot.a(struct);
			// A null filter leaves the field out altogether, while an empty map still writes the
			// field with a size of 0 and no entries.
			if (this.filter != null) {
				oprot.a(FILTER_DESC);
				// The size written here must equal the number of key and value pairs that follow,
				// so the map must not change during the loop; each entry writes its key, then its
				// value.
				oprot.a(new o.a.b.n.g_2((byte) 11, (byte) 11, this.filter.size()));
				String key;
				String value;
				for (java.util.Map.Entry<String, String> entry : this.filter.entrySet()) {
					key = entry.getKey();
					oprot.a(key);
					value = entry.getValue();
					oprot.a(value);
				}
				oprot.y();
				oprot.v();
			}
			oprot.w();
			oprot.A();
		}

	}

	public static final class ServicesUpdateArgs implements Serializable {
		private static final o.a.b.n.d FILTER_DESC = new o.a.b.n.d("filter", (byte) 13, (short) 1);
		private static final o.a.b.n.d SERVICE_ENDPOINT_LIST_DESC = new o.a.b.n.d("serviceEndpointList", (byte) 15, (short) 2);

		public java.util.Map<String, String> filter;
		public java.util.List<ServiceEndpointData> serviceEndpointList;

		public ServicesUpdateArgs(java.util.Map<String, String> filter, java.util.List<ServiceEndpointData> serviceEndpointList) {
			this.filter = filter;
			this.serviceEndpointList = serviceEndpointList;
		}


		public void write(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
			o.a.b.n.n_2 struct = new o.a.b.n.n_2("servicesUpdate_args");
			oprot.a(struct);
			if (this.filter != null) {
				oprot.a(FILTER_DESC);
				oprot.a(new o.a.b.n.g_2((byte) 11, (byte) 11, this.filter.size()));
				String key;
				String value;
				for (java.util.Map.Entry<String, String> entry : this.filter.entrySet()) {
					key = entry.getKey();
					oprot.a(key);
					value = entry.getValue();
					oprot.a(value);
				}
				oprot.y();
				oprot.v();
			}
			if (this.serviceEndpointList != null) {
				oprot.a(SERVICE_ENDPOINT_LIST_DESC);
				oprot.a(new o.a.b.n.f((byte) 12, this.serviceEndpointList.size()));
				// Each endpoint serializes itself through b, and a null element throws
				// NullPointerException at that call.
				for (ServiceEndpointData endpoint : this.serviceEndpointList) {
					endpoint.b(oprot);
				}
				oprot.x();
				oprot.v();
			}
			oprot.w();
			oprot.A();
		}

	}

	public interface ServicesCallback {

		void refreshComplete(java.util.Map<String, String> filter) throws o.a.b.h_2;

		void servicesUpdate(java.util.Map<String, String> filter, java.util.List<ServiceEndpointData> serviceEndpointList) throws o.a.b.h_2;
	}

	public static class CallbackClient implements o.a.b.l_2, ServicesCallback {
		/**
		 * Starts at 0 and is incremented before use, so the first call sends 1 and the second
		 * sends 2.
		 */
		protected int sequenceId;
		protected o.a.b.n.i_2 protocol;

		public static class CallbackClientFactory implements o.a.b.m_2<CallbackClient> {
			public CallbackClientFactory() {
			}

	    @Override
			public CallbackClient a(o.a.b.n.i_2 prot) {
				return new CallbackClient(prot, prot);
			}
		}

		public CallbackClient(o.a.b.n.i_2 iprot, o.a.b.n.i_2 oprot) {
			// iprot is not kept, and every send uses oprot.
			protocol = oprot;
		}

		@Override
		public void refreshComplete(java.util.Map<String, String> filter) throws o.a.b.h_2 {
			// The header goes first, then the argument struct, then z() and a().b().
			// servicesUpdate below uses the same order and the same sequenceId counter, so mixed
			// calls still number 1, 2, 3.
			this.protocol.a(new o.a.b.n.h_2("refreshComplete", (byte) 1, ++this.sequenceId));
			RefreshCompleteArgs args = new RefreshCompleteArgs(filter);
			args.write(this.protocol);
			this.protocol.z();
			this.protocol.a().b();
		}

		@Override
		public void servicesUpdate(java.util.Map<String, String> filter, java.util.List<ServiceEndpointData> serviceEndpointList) throws o.a.b.h_2 {
			this.protocol.a(new o.a.b.n.h_2("servicesUpdate", (byte) 1, ++this.sequenceId));
			ServicesUpdateArgs args = new ServicesUpdateArgs(filter, serviceEndpointList);
			args.write(this.protocol);
			this.protocol.z();
			this.protocol.a().b();
		}

	}

}
