/*
 * Holds an optional Device as field 0, named success, handing its nested encoding to Device's own
 * a and b methods.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetFullDeviceInfoResult implements Serializable {
    private static final o.a.b.n.d SUCCESS_DESC = new o.a.b.n.d(
            "success",
            (byte) 12,
            (short) 0);

    public Device success;

    public void read(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                // Only id 0 under type byte 12 builds a fresh Device that reads its own fields
                // from the same stream; another type byte leaves success as it was.
                case 0:
                    if (d.a == (byte) 12) {
                        this.success = new Device();
                        this.success.a(oprot);
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                default:
                    o.a.b.n.l_2.a(oprot,
                            d.a);
                    break;
            }

            oprot.g();
        }

        oprot.u();
    }

    public void write(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.a(new o.a.b.n.n_2(
                "getFullDeviceInfo_result"));

        // A null success sends no field, so the reader's success stays null.
        if (null != this.success) {
            oprot.a(SUCCESS_DESC);
            this.success.b(oprot);
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }
}
