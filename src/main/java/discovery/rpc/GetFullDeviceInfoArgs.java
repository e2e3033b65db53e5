/*
 * Carries no fields: read walks incoming descriptors until a type byte of 0, passing each to
 * l_2.a, and write sends only the getFullDeviceInfo_args struct name and the closing calls.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetFullDeviceInfoArgs implements Serializable {

    public void read(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                default:
                    o.a.b.n.l_2.a(oprot,
                            d.a);
                    break;
            }

            oprot.g();
        }

        oprot.u();
    }

    public void write(o.a.b.n.i_2 oprot) throws o.a.b.p.f {
        oprot.a(new o.a.b.n.n_2(
                "getFullDeviceInfo_args"));

        oprot.w();
        oprot.A();
    }
}
