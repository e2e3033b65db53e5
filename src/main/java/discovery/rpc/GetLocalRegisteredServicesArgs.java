/*
 * Empty argument struct for getLocalRegisteredServices: read discards every field through
 * o.a.b.n.l_2.a until field.a is 0, and write puts out the struct name with no fields inside.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * getLocalRegisteredServices_args
 */
@SuppressWarnings("unused")
public final class GetLocalRegisteredServicesArgs implements Serializable {
	public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {
		iprot.t();
		while (true) {
			o.a.b.n.d field = iprot.f();
			if (field.a == 0) {
				break;
			}
			switch (field.b) {
				default:
					o.a.b.n.l_2.a(iprot, field.a);
					break;
			}
			iprot.g();
		}
		iprot.u();
	}

	public void write(o.a.b.n.i_2 oprot) throws o.a.b.p.f {
		o.a.b.n.n_2 struct = new o.a.b.n.n_2("getLocalRegisteredServices_args");
		oprot.a(struct);
		oprot.w();
		oprot.A();
	}
}
