/*
 * Holds the reply of an authDevice call in success, a ReturnAuthParameters. write emits it under
 * id 0 only when it is non-null, and read rebuilds it only from a header with b 0 and a 12.
 */
package discovery.rpc;

@SuppressWarnings("all")
public final class AuthDeviceResult implements java.io.Serializable {

    private static final o.a.b.n.d SUCCESS_FIELD = new o.a.b.n.d("success", (byte) 12, (short)0);
    public ReturnAuthParameters success;

    public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {

        iprot.t();
        while (true) {

            o.a.b.n.d field = iprot.f();
            if (field.a == 0) {
                break;
            }

            switch (field.b) {
                case 0: {
                    if (field.a == 12) {
                        this.success = new ReturnAuthParameters();
                        this.success.a(iprot);
                    } else {
                        o.a.b.n.l_2.a(iprot, field.a);
                    }
                    break;
                }
                default: {
                    o.a.b.n.l_2.a(iprot, field.a);
                    break;
                }
            }
            iprot.g();
        }

        iprot.u();
    }

    public void write(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {

        oprot.a(new o.a.b.n.n_2("authDevice_result"));
        // With success null, only the struct name and the closing calls are written, and reading
        // that back leaves success null.
        if (this.success != null) {
            oprot.a(SUCCESS_FIELD);
            this.success.b(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.A();
    }
}
