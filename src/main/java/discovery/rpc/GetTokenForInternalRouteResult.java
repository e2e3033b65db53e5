/*
 * Carries the getTokenForInternalRoute reply, an ItemController held in success as field 0 with
 * type code 12. read replaces success with a new ItemController, filled through its a method,
 * whenever field 0 arrives with type 12. write uses its b method and writes no field while success
 * is null.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetTokenForInternalRouteResult
		implements Serializable
{
	public ItemController success;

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
						this.success = new ItemController();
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
		oprot.a(new o.a.b.n.n_2("getTokenForInternalRoute_result"));
		if (this.success != null)
		{
			oprot.a(GetTokenForInternalRouteResult.SUCCESS_DESC);
			this.success.b(oprot);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}
}
