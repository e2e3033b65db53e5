/*
 * Holds the getDeviceServicesBySid reply, a DeviceServiceList stored as field 0 with type code 12.
 * read creates a fresh DeviceServiceList and passes the reader to its a method. write passes the
 * writer to its b method and leaves the field out while success is null.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetDeviceServicesBySidResult
implements Serializable
{
  public DeviceServiceList success;

  private static final o.a.b.n.d SUCCESS_DESC = new o.a.b.n.d("success", (byte)12, (short)0);

  public void read(final o.a.b.n.i_2 iprot) throws o.a.b.h_2
  {
    iprot.t();
    while (true)
    {
      final o.a.b.n.d schemeField = iprot.f();
      // type 0 marks the end of the struct
      if (schemeField.a == 0) {
          break;
      }
      switch (schemeField.b)
      {
        case 0:
          if (schemeField.a == 12)
          {
            // A new object is created for each matching field, so a repeated field 0 replaces the
            // earlier result rather than adding to it.
            this.success = new DeviceServiceList();
            this.success.a(iprot);
          }
          else
          {
            o.a.b.n.l_2.a(iprot, schemeField.a);
          }
          break;

        default:
          o.a.b.n.l_2.a(iprot, schemeField.a);
          break;
      }
      iprot.g();
    }
    iprot.u();

  }

  public void write(final o.a.b.n.i_2 oprot) throws o.a.b.h_2
  {
    oprot.a(new o.a.b.n.n_2("getDeviceServicesBySid_result"));
    if (this.success != null)
    {
      oprot.a(GetDeviceServicesBySidResult.SUCCESS_DESC);
      this.success.b(oprot);
      oprot.v();
    }
    oprot.w();
    oprot.A();
  }
}
