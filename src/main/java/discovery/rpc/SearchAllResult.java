/*
 * Stands for the reply of a searchAll call with no fields: write emits only the struct name and
 * the closing calls, and read hands every header it meets to o.a.b.n.l_2.a until one whose a is 0.
 */
package discovery.rpc;

@SuppressWarnings("all")
public final class SearchAllResult implements java.io.Serializable {

    public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {

        iprot.t();
        while (true) {

            o.a.b.n.d field = iprot.f();
            if (field.a == 0) {
                break;
            }

            switch (field.b) {
                default: {
                    o.a.b.n.l_2.a(iprot, field.a);
                    break;
                }
            }
            iprot.g();
        }

        iprot.u();
    }

    public void write(o.a.b.n.i_2 oprot) throws o.a.b.p.f {

        oprot.a(new o.a.b.n.n_2("searchAll_result"));
        oprot.w();
        oprot.A();
    }
}
