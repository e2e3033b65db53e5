/*
 * Holds a boolean success result as field 0 of revokeToken_result, with successIsSet recording
 * whether it was received or should be sent.
 */
package discovery.rpc;

import java.io.Serializable;

public final class RevokeTokenResult implements Serializable {
    private static final o.a.b.n.d SUCCESS_DESC = new o.a.b.n.d(
            "success",
            (byte) 2,
            (short) 0);

    public boolean success;
    /**
     * Assigning success directly without setting slot 0 means write omits the field; success =
     * true alone sends an empty struct.
     */
    boolean[] successIsSet = new boolean[1];

    public void read(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                case 0:
                    if (d.a == (byte) 2) {
                        this.success = oprot.c();
                        this.successIsSet[0] = true;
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
                "revokeToken_result"));

        // Because false is also the default, the flag, not the value, decides whether field 0 goes
        // out.
        if (this.successIsSet[0]) {
            oprot.a(SUCCESS_DESC);
            oprot.a(this.success);
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }
}
