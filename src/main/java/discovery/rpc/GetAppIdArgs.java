/*
 * Carries the sid argument of a getAppId call. write emits it as field 1 with byte 11 only when it
 * is non-null, and read takes it from a header with b 1 and a 11, passing any other header to
 * o.a.b.n.l_2.a.
 */
package discovery.rpc;

@SuppressWarnings("all")
public final class GetAppIdArgs implements java.io.Serializable {

    private static final o.a.b.n.d SID_FIELD = new o.a.b.n.d("sid", (byte) 11, (short)1);
    /**
     * service id
     */
    public String sid;

    public GetAppIdArgs() {
    }

    public GetAppIdArgs(String sid) {
        this.sid = sid;
    }

    public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {

        iprot.t();
        while (true) {

            o.a.b.n.d field = iprot.f();
            if (field.a == 0) {
                break;
            }

            switch (field.b) {
                case 1: {
                    if (field.a == 11) {
                        // Only a matching header overwrites sid; if none arrives, sid keeps
                        // whatever it held before read, which is null for a new object.
                        this.sid = iprot.s();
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

        oprot.a(new o.a.b.n.n_2("getAppId_args"));
        if (this.sid != null) {
            oprot.a(SID_FIELD);
            oprot.a(this.sid);
            oprot.v();
        }
        oprot.w();
        oprot.A();
    }
}
