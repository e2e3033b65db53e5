/*
 * Carries the single string argument sid, written as field 1 with type code 11 under the struct
 * name getDeviceServicesBySid_args. read loops over incoming field headers until type 0, keeps
 * field 1 only when its type is 11, and hands any other id or type to o.a.b.n.l_2.a.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetDeviceServicesBySidArgs
implements Serializable
{
  public String sid;

  private static final o.a.b.n.d SID_DESC = new o.a.b.n.d("sid", (byte)11, (short)1);

  public GetDeviceServicesBySidArgs()
  {
    super();
  }

  public GetDeviceServicesBySidArgs(final String sid)
  {
    this();
    this.sid = sid;
  }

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
        case 1:
          if (schemeField.a == 11)
          {
            this.sid = iprot.s();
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
    oprot.a(new o.a.b.n.n_2("getDeviceServicesBySid_args"));
    // A null sid writes no field at all, so reading that message back leaves sid null.
    if (this.sid != null)
    {
      oprot.a(GetDeviceServicesBySidArgs.SID_DESC);
      oprot.a(this.sid);
      oprot.v();
    }
    oprot.w();
    oprot.A();
  }
}
