/*
 * Sends one ServiceRoute, serviceDescription, as field 1 with type code 12 of the
 * getTokenForInternalRoute_args struct. Writing goes through the route's b method and leaves the
 * field out when it is null. Reading builds a new ServiceRoute, passes the reader to its a method,
 * and hands any other field to o.a.b.n.l_2.a.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetTokenForInternalRouteArgs
		implements Serializable
{
	public ServiceRoute serviceDescription;

	private static final o.a.b.n.d SERVICE_DESCRIPTION_DESC = new o.a.b.n.d("serviceDescription", (byte)12, (short)1);

	public GetTokenForInternalRouteArgs()
	{
		super();
	}

	/**
	 * Stores the given reference as is, so later changes to that ServiceRoute show up when this
	 * object is written.
	 */
	public GetTokenForInternalRouteArgs(final ServiceRoute serviceDescription)
	{
		this();
		this.serviceDescription = serviceDescription;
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
					if (schemeField.a == 12)
					{
						this.serviceDescription = new ServiceRoute();
						this.serviceDescription.a(iprot);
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
		oprot.a(new o.a.b.n.n_2("getTokenForInternalRoute_args"));
		if (this.serviceDescription != null)
		{
			oprot.a(GetTokenForInternalRouteArgs.SERVICE_DESCRIPTION_DESC);
			this.serviceDescription.b(oprot);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}
}
