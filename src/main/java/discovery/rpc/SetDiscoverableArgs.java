/*
 * Carries setDiscoverable's three arguments: a boolean at id 1 (type 2), an int timeout at id 2
 * (type 8) and a list of explorer id strings at id 3 (type 15). setFlags records which of the two
 * primitives were assigned, either by the full constructor or by read. explorerIds has no flag,
 * because null marks it as absent.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SetDiscoverableArgs implements Serializable {

  private static final o.a.b.n.d isDiscoverableField = new o.a.b.n.d("isDiscoverable",
      (byte) 2, (short) 1);
  private static final o.a.b.n.d timeoutField = new o.a.b.n.d("timeout",
      (byte) 8, (short) 2);
  private static final o.a.b.n.d explorerIdsField = new o.a.b.n.d("explorerIds",
      (byte) 15, (short) 3);
  /**
   * Index 0 tracks discoverable and index 1 tracks timeout. Both stay false after the no-arg
   * constructor until read finds matching fields.
   */
  private boolean[] setFlags = new boolean[2];
  public boolean discoverable;
  public int timeout;
  public List<String> explorerIds;

  public SetDiscoverableArgs() {
  }

  public SetDiscoverableArgs(boolean discoverable, int timeout,
                             List<String> explorerIds) {
    this.discoverable = discoverable;
    setFlags[0] = true;
    this.timeout = timeout;
    setFlags[1] = true;
    // explorerIds is stored as given. If it is null, write leaves out field 3.
    this.explorerIds = explorerIds;
  }

  public void read(o.a.b.n.i_2 protocol) throws o.a.b.h_2 {
    protocol.t();
    while (true) {
      o.a.b.n.d schemeField = protocol.f();
      if (schemeField.a == 0) {
        break;
      }
      switch (schemeField.b) {
      case 1:
        if (schemeField.a == 2) {
          this.discoverable = protocol.c();
          setFlags[0] = true;
        } else {
          o.a.b.n.l_2.a(protocol, schemeField.a);
        }
        break;
      case 2:
        if (schemeField.a == 8) {
          this.timeout = protocol.i();
          setFlags[1] = true;
        } else {
          o.a.b.n.l_2.a(protocol, schemeField.a);
        }
        break;
      case 3:
        if (schemeField.a == 15) {
          {
            o.a.b.n.f listMetadata = protocol.k();
            // A count of 0 gives an empty list, unlike the null that remains when field 3 never
            // arrives.
            this.explorerIds = new ArrayList<String>(listMetadata.b);
            String explorerId;
            for (int i = 0; i < listMetadata.b; ++i) {
              explorerId = protocol.s();
              this.explorerIds.add(explorerId);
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
    o.a.b.n.n_2 struct = new o.a.b.n.n_2("setDiscoverable_args");
    protocol.a(struct);

    // Both primitive fields are written every time, whatever setFlags holds, so a default-built
    // instance sends false and 0.
    protocol.a(isDiscoverableField);
    protocol.a(discoverable);
    protocol.v();

    protocol.a(timeoutField);
    protocol.a(timeout);
    protocol.v();

    if (this.explorerIds != null) {
      protocol.a(explorerIdsField);
      {
        protocol.a(new o.a.b.n.f((byte) 11,
            explorerIds.size()));
        for (String explorerId : explorerIds) {
          protocol.a(explorerId);
        }
        protocol.x();
      }
      protocol.v();
    }
    protocol.w();
    protocol.A();
  }

}
