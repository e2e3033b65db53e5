/*
 * Argument struct of getAvailableExplorers with no fields. read discards every incoming field
 * until a header whose a is 0, and write emits getAvailableExplorers_args with nothing in it.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * Arguments struct of getAvailableExplorers.
 */
public final class GetAvailableExplorersArgs implements Serializable {

  public void read(o.a.b.n.i_2 protocol) throws o.a.b.h_2 {
    protocol.t();
    while (true) {
      o.a.b.n.d schemeField = protocol.f();
      if (schemeField.a == 0) {
        break;
      }
      switch (schemeField.b) {
      default:
        o.a.b.n.l_2.a(protocol, schemeField.a);
        break;
      }
      protocol.g();
    }

    protocol.u();
  }

  public void write(o.a.b.n.i_2 protocol) throws o.a.b.p.f {
    o.a.b.n.n_2 struct = new o.a.b.n.n_2("getAvailableExplorers_args");

    protocol.a(struct);
    protocol.w();
    protocol.A();
  }

}
