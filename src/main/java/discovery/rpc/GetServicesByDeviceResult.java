/*
 * Holds an optional list of Service structs as field 0 of getServicesByDevice_result. Each element
 * is encoded by Service's own a and b methods, so this class handles only the list header, the
 * count and the element order.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class GetServicesByDeviceResult implements Serializable {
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
                        // Each occurrence of field 0 starts a new list sized from header count b,
                        // and a negative count makes ArrayList throw IllegalArgumentException.
                        // Elements are appended in stream order.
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
                "getServicesByDevice_result"));

        // Null sends no field and the reader keeps success null; the header's element type byte 12
        // and size come before the elements, which read relies on to know how many Service reads
        // to make.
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
