/*
 * Carries the two arguments of an authDevice call, an AuthParameters and a Device, to and from a
 * protocol. write emits each non-null member under its static descriptor. read rebuilds a member
 * only when a header's b and a match the id and byte that write uses: 1 and 12 for params, 2 and
 * 12 for otherDevice.
 */
package discovery.rpc;

@SuppressWarnings("all")
public final class AuthDeviceArgs implements java.io.Serializable {

    private static final o.a.b.n.d PARAMS_FIELD = new o.a.b.n.d("params", (byte) 12, (short)1);
    private static final o.a.b.n.d OTHER_DEVICE_FIELD = new o.a.b.n.d("otherDevice", (byte) 12, (short)2);
    public AuthParameters params;
    public Device otherDevice;

    public AuthDeviceArgs() {
    }

    public AuthDeviceArgs(AuthParameters params, Device otherDevice) {
        this.params = params;
        this.otherDevice = otherDevice;
    }

    public void read(o.a.b.n.i_2 iprot) throws o.a.b.h_2 {

        iprot.t();
        while (true) {

            o.a.b.n.d field = iprot.f();
            // A header whose a is 0 ends the loop; every other header, matched or not, is followed
            // by iprot.g().
            if (field.a == 0) {
                break;
            }

            switch (field.b) {
                case 1: {
                    if (field.a == 12) {
                        this.params = new AuthParameters();
                        this.params.a(iprot);
                    } else {
                        // Id 1 with any byte but 12 goes to o.a.b.n.l_2.a, as an unknown id does,
                        // and params keeps whatever it held before read.
                        o.a.b.n.l_2.a(iprot, field.a);
                    }
                    break;
                }
                case 2: {
                    if (field.a == 12) {
                        this.otherDevice = new Device();
                        this.otherDevice.a(iprot);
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

        oprot.a(new o.a.b.n.n_2("authDevice_args"));
        if (this.params != null) {
            oprot.a(PARAMS_FIELD);
            this.params.b(oprot);
            oprot.v();
        }
        if (this.otherDevice != null) {
            oprot.a(OTHER_DEVICE_FIELD);
            this.otherDevice.b(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.A();
    }
}
