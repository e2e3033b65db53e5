/*
 * Carries deregisterUserListener's single DeviceCallback argument at field id 1, type code 12.
 * read replaces listener with a new DeviceCallback, which then reads its own fields from the same
 * protocol object. write skips the field when listener is null, and read then leaves listener
 * null.
 */
package discovery.rpc;

import java.io.Serializable;

public final class DeregisterUserListenerArgs implements Serializable {

  private static final o.a.b.n.d listenerField = new o.a.b.n.d("listener",
      (byte) 12, (short) 1);
  public DeviceCallback listener;

  public DeregisterUserListenerArgs() {
  }

  public DeregisterUserListenerArgs(DeviceCallback listener) {
    this.listener = listener;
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
        if (schemeField.a == 12) {
          listener = new DeviceCallback();
          // The nested callback reads from the same protocol object, and this loop resumes with
          // g() once it returns.
          listener.read(protocol);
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
    o.a.b.n.n_2 struct = new o.a.b.n.n_2("deregisterUserListener_args");

    protocol.a(struct);
    // A null listener writes a struct with no fields and does not fail.
    if (this.listener != null) {

      protocol.a(listenerField);
      listener.write(protocol);
      protocol.v();
    }
    protocol.w();
    protocol.A();
  }

}
