/*
 * Wraps one optional Device as field 1 of getServicesByDevice_args, handing its nested encoding to
 * Device's a and b methods.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetServicesByDeviceArgs implements Serializable {
    private static final o.a.b.n.d DEVICE_FIELD_DESC = new o.a.b.n.d(
            "device",
            (byte) 12,
            (short) 1);

    public Device device;

    public GetServicesByDeviceArgs() {
    }

    public GetServicesByDeviceArgs(
            Device device) {
        this();
        this.device = device;
    }

    public void read(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            // Only id 1 under type byte 12 replaces device with a freshly read Device; any other
            // field, including id 1 under another type byte, goes to l_2.a and leaves device
            // unchanged.
            switch (d.b) {
                case 1:
                    if (d.a == (byte) 12) {
                        this.device = new Device();
                        this.device.a(oprot);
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
                "getServicesByDevice_args"));

        // When device is null, field 1 is left out and the reader ends with device null.
        if (null != this.device) {
            oprot.a(DEVICE_FIELD_DESC);
            this.device.b(oprot);
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }
}
