/*
 * Carries the two arguments of a search call: a Service under id 1 and a list of string explorer
 * ids under id 2. write sends each only when it is non-null, the list as a header with byte 11 and
 * size(), then each string, closed by x() and v(). read accepts a field only when its header's b
 * and a match the id and byte that write uses; any other goes to o.a.b.n.l_2.a.
 */
package discovery.rpc;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public final class SearchArgs implements java.io.Serializable {

    private static final o.a.b.n.d SD_FIELD = new o.a.b.n.d("sd", (byte) 12, (short)1);
    private static final o.a.b.n.d EXPLORER_IDS_FIELD = new o.a.b.n.d("explorerIds", (byte) 15, (short)2);
    /**
     * service descriptor
     */
    public Service sd;
    public List<String> explorerIds;

    public SearchArgs() {
    }

    public SearchArgs(Service sd, List<String> explorerIds) {
        this.sd = sd;
        this.explorerIds = explorerIds;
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
                    if (field.a == 12) {
                        this.sd = new Service();
                        this.sd.a(iprot);
                    } else {
                        o.a.b.n.l_2.a(iprot, field.a);
                    }
                    break;
                }
                case 2: {
                    if (field.a == 15) {
                        o.a.b.n.f list = iprot.k();
                        // The list is rebuilt fresh and presized, and the announced count of
                        // strings is read in order, so the ids keep the order they were written
                        // in. Example: a header with count 2 reads two strings and gives a list of
                        // size 2.
                        this.explorerIds = new ArrayList<String>(list.b);
                        for (int i = 0; i < list.b; ++i) {
                            String element = iprot.s();
                            this.explorerIds.add(element);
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

        oprot.a(new o.a.b.n.n_2("search_args"));
        if (this.sd != null) {
            oprot.a(SD_FIELD);
            this.sd.b(oprot);
            oprot.v();
        }
        if (this.explorerIds != null) {
            oprot.a(EXPLORER_IDS_FIELD);
            // The count written is taken from size() before the loop, so the list must not change
            // while write runs.
            oprot.a(new o.a.b.n.f((byte) 11, this.explorerIds.size()));
            for (String element : this.explorerIds) {
                oprot.a(element);
            }
            oprot.x();
            oprot.v();
        }
        oprot.w();
        oprot.A();
    }
}
