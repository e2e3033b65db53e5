/*
 * Carries a list of explorer id strings as field 1 of a cancelSearch_args struct, with read
 * rebuilding the list from an o.a.b.n.i_2 stream and write emitting it in list order.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CancelSearchArgs implements Serializable {
    private static final o.a.b.n.d EXPLORER_IDS_DESC = new o.a.b.n.d(
            "explorerIds",
            (byte) 15,
            (short) 1);

    public List<String> explorerIds;

    public CancelSearchArgs() {
    }

    public CancelSearchArgs(
            List<String> explorerIds) {
        this();
        this.explorerIds = explorerIds;
    }

    public void read(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        // Stops on type byte 0; only id 1 under type byte 15, read through a list header, fills
        // explorerIds, and any other field goes to l_2.a without touching it.
        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                case 1:
                    if (d.a == (byte) 15) {
                        o.a.b.n.f listHeader = oprot.k();
                        // A repeated field 1 replaces the earlier list, and a negative count makes
                        // ArrayList throw IllegalArgumentException.
                        this.explorerIds = new ArrayList<>(listHeader.b);
                        for (int i = 0; i < listHeader.b; ++i) {
                            String element;
                            element = oprot.s();
                            this.explorerIds.add(element);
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
                "cancelSearch_args"));

        // A null list sends no field 1, so the reader keeps explorerIds null; an empty list sends
        // a size-0 header and the reader gets an empty list.
        if (this.explorerIds != null) {
            oprot.a(EXPLORER_IDS_DESC);
            oprot.a(new o.a.b.n.f(
                    (byte) 11, this.explorerIds.size()));

            for (String explorerId : this.explorerIds) {
                oprot.a(explorerId);
            }

            oprot.x();
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }
}
