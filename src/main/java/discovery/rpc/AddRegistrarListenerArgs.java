/*
 * Carries one DeviceCallback, listener, to and from an o.a.b.n.i_2 protocol. read loops over
 * incoming fields until field.a is 0. It keeps the listener only when field.b is 1 and field.a is
 * 12, the same pair given in LISTENER_FIELD_DESC, and hands every other field to o.a.b.n.l_2.a.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * addRegistrarListener_args
 */
@SuppressWarnings("unused")
public final class AddRegistrarListenerArgs implements Serializable {
	private static final o.a.b.n.d LISTENER_FIELD_DESC = new o.a.b.n.d("listener", (byte) 12, (short) 1);

	public DeviceCallback listener;

	public AddRegistrarListenerArgs() {
	}

	public AddRegistrarListenerArgs(DeviceCallback listener) {
		this.listener = listener;
	}

	public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {
		iprot.t();
		while (true) {
			o.a.b.n.d field = iprot.f();
			if (field.a == 0) {
				break;
			}
			switch (field.b) {
				case 1:
					if (field.a == 12) {
						this.listener = new DeviceCallback();
						this.listener.read(iprot);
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
		o.a.b.n.n_2 struct = new o.a.b.n.n_2("addRegistrarListener_args");
		oprot.a(struct);
		// A null listener is left out of the struct, so the peer's read leaves its own listener
		// null.
		if (this.listener != null) {
			oprot.a(LISTENER_FIELD_DESC);
			this.listener.write(oprot);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}
}
