/*
 * Wraps a BaseFault filter as field 1, type code 12, of the getKnownDevices_args struct. write
 * hands the writer to the filter's b method and leaves the field out when filter is null. read
 * builds a new BaseFault and feeds it the reader through its a method.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetKnownDevicesArgs
implements Serializable
{
  public BaseFault filter;

  private static final o.a.b.n.d FILTER_DESC = new o.a.b.n.d("filter", (byte)12, (short)1);

  public GetKnownDevicesArgs()
  {
    super();
  }

  public GetKnownDevicesArgs(final BaseFault filter)
  {
    this();
    this.filter = filter;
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
        // Field id 1 and type code 12 here must stay in step with FILTER_DESC, or a written filter
        // would not be read back into this field.
        case 1:
          if (schemeField.a == 12)
          {
            this.filter = new BaseFault();
            this.filter.a(iprot);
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
    oprot.a(new o.a.b.n.n_2("getKnownDevices_args"));
    if (this.filter != null)
    {
      oprot.a(GetKnownDevicesArgs.FILTER_DESC);
      this.filter.b(oprot);
      oprot.v();
    }
    oprot.w();
    oprot.A();
  }
}
