/*
 * Holds the string reply of getAppId at field id 0 and moves it to and from a protocol object.
 * read fills success only when field 0 arrives with type code 11. write omits the field when
 * success is null, so a null success reads back as null.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * Result struct of getAppId.
 */
public final class AppIdResult implements Serializable {

  private static final o.a.b.n.d successField = new o.a.b.n.d("success",
      (byte) 11, (short) 0);
  public String success;

  public void read(o.a.b.n.i_2 protocol) throws o.a.b.h_2 {
    protocol.t();
    while (true) {
      o.a.b.n.d schemeField = protocol.f();
      // field type 0 marks the end of the struct
      if (schemeField.a == 0) {
        break;
      }
      switch (schemeField.b) {
      case 0:
        if (schemeField.a == 11) {
          success = protocol.s();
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
    o.a.b.n.n_2 struct = new o.a.b.n.n_2("getAppId_result");

    protocol.a(struct);
    if (this.success != null) {

      // The field is written only inside this null check, so an unset reply writes a struct with
      // no fields.
      protocol.a(successField);
      protocol.a(success);
      protocol.v();
    }
    protocol.w();
    protocol.A();
  }

}
