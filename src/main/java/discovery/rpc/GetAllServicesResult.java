/*
 * Holds the reply of a getAllServices call as a list of DeviceServiceList, sent as field 0 with
 * byte 15 and elements tagged 12. write gives the list header with size(), each element through
 * its b, then x() and v(). read mirrors this, making one DeviceServiceList for each announced
 * element.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class GetAllServicesResult implements Serializable {

    private static final o.a.b.n.d SUCCESS_FIELD = new o.a.b.n.d("success", (byte) 15, (short)0);
    public List<DeviceServiceList> services;

    public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {

        iprot.t();
        while (true) {

            o.a.b.n.d field = iprot.f();
            if (field.a == 0) {
                break;
            }

            switch (field.b) {
                case 0: {
                    if (field.a == 15) {
                        o.a.b.n.f list = iprot.k();
                        // A count of 0 gives an empty list rather than null; services keeps its
                        // prior value, null on a new object, only when no matching field arrives.
                        this.services = new ArrayList<DeviceServiceList>(list.b);
                        for (int i = 0; i < list.b; ++i) {
                            DeviceServiceList element = new DeviceServiceList();
                            element.a(iprot);
                            this.services.add(element);
                        }
                        iprot.l();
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

        oprot.a(new o.a.b.n.n_2("getAllServices_result"));
        // A null list writes no field at all, unlike an empty list, which writes a header with
        // size 0.
        if (this.services != null) {
            oprot.a(SUCCESS_FIELD);
            oprot.a(new o.a.b.n.f((byte) 12, this.services.size()));
            for (DeviceServiceList element : this.services) {
                element.b(oprot);
            }
            oprot.x();
            oprot.v();
        }
        oprot.w();
        oprot.A();
    }
}
