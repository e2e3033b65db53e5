/*
 * Holds an optional list of Service structs as field 0, named success, of a
 * getLocalRegisteredServices_result struct. Each element reads and writes itself through Service's
 * a and b methods, in list order.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class GetLocalRegisteredServicesResult implements Serializable {
    private static final o.a.b.n.d SUCCESS_DESC = new o.a.b.n.d(
            "success",
            (byte) 15,
            (short) 0);

    public List<Service> success;

    public void read(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                case 0:
                    if (d.a == (byte) 15) {
                        o.a.b.n.f listHeader = oprot.k();
                        // A fresh list replaces any earlier one, sized from the header count b; a
                        // negative count makes ArrayList throw IllegalArgumentException, and each
                        // element is a new Service filled by its own a call before being appended.
                        this.success = new ArrayList<>(listHeader.b);
                        for (int i = 0; i < listHeader.b; ++i) {
                            Service element = new Service();
                            element.a(oprot);
                            this.success.add(element);
                        }
                        oprot.l();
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
                "getLocalRegisteredServices_result"));

        // A null list sends no field and the reader keeps success null, while an empty list sends
        // a size-0 header that reads back as an empty list.
        if (this.success != null) {
            oprot.a(SUCCESS_DESC);
            oprot.a(new o.a.b.n.f(
                    (byte) 12, this.success.size()));

            for (Service element : this.success) {
                element.b(oprot);
            }

            oprot.x();
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }
}
