/*
 * Carries the otherDevice string for revokeToken across an o.a.b.n.i_2 protocol. read takes it
 * from field 1 through iprot.s() only when field.a is 11, skipping any other field. write sends it
 * only when it is non-null, so a null value produces a struct with no fields.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * revokeToken_args
 */
@SuppressWarnings("unused")
public final class RevokeTokenArgs implements Serializable {
	private static final o.a.b.n.d OTHER_DEVICE_FIELD_DESC = new o.a.b.n.d("otherDevice", (byte) 11, (short) 1);

	public String otherDevice;

	public RevokeTokenArgs() {
	}

	public RevokeTokenArgs(String otherDevice) {
		this.otherDevice = otherDevice;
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
					if (field.a == 11) {
						this.otherDevice = iprot.s();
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
		o.a.b.n.n_2 struct = new o.a.b.n.n_2("revokeToken_args");
		oprot.a(struct);
		if (this.otherDevice != null) {
			oprot.a(OTHER_DEVICE_FIELD_DESC);
			oprot.a(this.otherDevice);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}
}
