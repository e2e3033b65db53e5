/*
 * Holds the AuthToken reply; unlike the other structs here, AuthToken is read with a and written
 * with b. read fills success from field 0 when field.a is 12 and skips anything else, and write
 * leaves success out when it is null.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * getToken_result
 */
@SuppressWarnings("unused")
public final class GetTokenResult implements Serializable {
	private static final o.a.b.n.d SUCCESS_FIELD = new o.a.b.n.d("success", (byte) 12, (short) 0);

	public AuthToken success;

	public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {
		iprot.t();
		while (true) {
			o.a.b.n.d field = iprot.f();
			if (field.a == 0) {
				break;
			}
			switch (field.b) {
				case 0:
					if (field.a == 12) {
						this.success = new AuthToken();
						this.success.a(iprot);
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
		o.a.b.n.n_2 struct = new o.a.b.n.n_2("getToken_result");
		oprot.a(struct);
		if (this.success != null) {
			oprot.a(SUCCESS_FIELD);
			this.success.b(oprot);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}
}
