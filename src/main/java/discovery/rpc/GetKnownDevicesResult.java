/*
 * Carries the Device list reply. The list lives in services but travels as field 0 under the
 * descriptor named success. read rebuilds the list element by element, and write sends its size
 * followed by each Device.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * getKnownDevices_result
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class GetKnownDevicesResult implements Serializable {

	private static final o.a.b.n.d SUCCESS_FIELD = new o.a.b.n.d("success", (byte) 15, (short) 0);

	public java.util.List<Device> services;

	public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {
		iprot.t();
		while (true) {
			o.a.b.n.d field = iprot.f();
			if (field.a == 0) {
				break;
			}
			switch (field.b) {
				case 0:
					if (field.a == 15) {
						o.a.b.n.f list = iprot.k();
						// list.b is both the capacity and the loop count. With list.b of 3, three
						// Device structs are read in order and appended. A negative count makes
						// the ArrayList constructor throw IllegalArgumentException.
						this.services = new java.util.ArrayList<Device>(list.b);
						Device element;
						for (int i = 0; i < list.b; ++i) {
							element = new Device();
							element.read(iprot);
							this.services.add(element);
						}
						iprot.l();
					} else {
						o.a.b.n.l_2.a(iprot, field.a);
					}
					break;
				default:
					o.a.b.n.l_2.a(iprot, field.a);
					break;
			}
			iprot.g();
		}
		iprot.u();
	}

	public void write(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
		o.a.b.n.n_2 struct = new o.a.b.n.n_2("getKnownDevices_result");
		oprot.a(struct);
		if (this.services != null) {
			oprot.a(SUCCESS_FIELD);
			oprot.a(new o.a.b.n.f((byte) 12, this.services.size()));
			for (Device device : this.services) {
				device.write(oprot);
			}
			oprot.x();
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}

}
