/*
 * Carries the explorer id list that getAvailableExplorers returns, at field id 0 under the
 * descriptor name success. read rebuilds the list only when the field has type code 15; any other
 * type is skipped. write lists each element with type code 11 and omits the field when explorers
 * is null.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result struct of getAvailableExplorers.
 */
public final class GetAvailableExplorersResult implements Serializable {

  private static final o.a.b.n.d explorersField = new o.a.b.n.d("success",
      (byte) 15, (short) 0);
  public List<String> explorers;

  public void read(o.a.b.n.i_2 protocol) throws o.a.b.h_2 {
    protocol.t();
    while (true) {
      o.a.b.n.d schemeField = protocol.f();
      if (schemeField.a == 0) {
        break;
      }
      switch (schemeField.b) {
      case 0:
        if (schemeField.a == 15) {
          {
            o.a.b.n.f listMetadata = protocol.k();
            // The list is presized from the count b. A count of 0 gives an empty list, which
            // differs from the null left when field 0 is absent.
            this.explorers = new ArrayList<String>(listMetadata.b);
            String explorer;
            for (int i = 0; i < listMetadata.b; ++i) {
              explorer = protocol.s();
              this.explorers.add(explorer);
            }
            protocol.l();
          }
        } else {
          o.a.b.n.l_2.a(protocol, schemeField.a);
        }
        break;
      default:
        o.a.b.n.l_2.a(protocol, schemeField.a);
        break;
      }
      protocol.g();
    }

    protocol.u();
  }

  public void write(o.a.b.n.i_2 protocol) throws o.a.b.h_2 {
    o.a.b.n.n_2 struct = new o.a.b.n.n_2("getAvailableExplorers_result");

    protocol.a(struct);
    if (this.explorers != null) {
      protocol.a(explorersField);
      {
        // The element type 11 and the size from explorers.size() go first, so a reader can presize
        // its list before the strings follow.
        protocol.a(new o.a.b.n.f((byte) 11,
            explorers.size()));
        for (String explorer : explorers) {
          protocol.a(explorer);
        }
        protocol.x();
      }
      protocol.v();
    }
    protocol.w();
    protocol.A();
  }

}
