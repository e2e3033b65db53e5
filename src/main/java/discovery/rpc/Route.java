/*
 * Describes how to reach a device through a hardware address, IPv4 and IPv6 strings, a URI and two
 * int ports, exchanged as fields 1 to 6. Strings count as present when non-null. The ports cannot
 * be null, so their presence lives in setFlags, which the port setters and a both set. a reads
 * fields in any order, and b writes only the present ones in id order. isEqualTo, hashCode and
 * toString skip absent fields the same way, so a port of 0 that was never set differs from one set
 * to 0.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * Network route of a device: hardware address, IP addresses, URI and ports.
 */
public class Route
		implements o.a.b.d, Serializable
{
	/**
	 * Assigning this public field directly leaves setFlags[1] false, so b, isEqualTo and hashCode
	 * ignore the value; setSecurePort sets both.
	 */
	public int securePort;

	/**
	 * Assigning this public field directly leaves setFlags[0] false, so the value is neither
	 * written nor compared; setUnsecurePort sets both.
	 */
	public int unsecurePort;

	/** setFlags[0]: unsecurePort assigned, setFlags[1]: securePort assigned. */
	private boolean[] setFlags = new boolean[2];
	public String hardwareAddr;

	public String ipv6;

	public String ipv4;

	public String uri;

	private static final o.a.b.n.d HARDWARE_ADDR_DESC = new o.a.b.n.d("hardwareAddr", (byte)11, (short)1);
	private static final o.a.b.n.d IPV4_DESC = new o.a.b.n.d("ipv4", (byte)11, (short)2);
	private static final o.a.b.n.d IPV6_DESC = new o.a.b.n.d("ipv6", (byte)11, (short)3);
	private static final o.a.b.n.d URI_DESC = new o.a.b.n.d("uri", (byte)11, (short)4);
	private static final o.a.b.n.d UNSECURE_PORT_DESC = new o.a.b.n.d("unsecurePort", (byte)8, (short)5);
	private static final o.a.b.n.d SECURE_PORT_DESC = new o.a.b.n.d("securePort", (byte)8, (short)6);

	public Route()
	{
		super();
	}

	/**
	 * Copies the contents of the flag array into this object's own array, so later setter calls on
	 * either object do not change the other's flags. The strings are shared as references, and a
	 * null other throws NullPointerException.
	 */
	public Route(final Route other)
	{
		System.arraycopy(other.setFlags, 0, this.setFlags, 0, other.setFlags.length);
		if (other.hardwareAddr != null) {
			this.hardwareAddr = other.hardwareAddr;
		}
		if (other.ipv4 != null) {
			this.ipv4 = other.ipv4;
		}
		if (other.ipv6 != null) {
			this.ipv6 = other.ipv6;
		}
		if (other.uri != null) {
			this.uri = other.uri;
		}
		this.unsecurePort = other.unsecurePort;
		this.securePort = other.securePort;
	}

	/**
	 * Returns a new Route with its own flag array, built by the copy constructor.
	 */
	public Route copy()
	{
		return new Route(this);
	}

	public void setSecurePort(final int securePort)
	{
		this.securePort = securePort;
		this.setFlags[1] = true;
	}

	/**
	 * Strings have no flag: presence is just non-null, so passing null here makes the address
	 * absent for b, isEqualTo and hashCode.
	 */
	public void setHardwareAddr(final String hardwareAddr)
	{
		this.hardwareAddr = hardwareAddr;
	}

	@Override
	public void a(final o.a.b.n.i_2 iprot) throws o.a.b.h_2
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
					// Fields 1 to 4 are accepted only with type code 11, and fields 5 and 6 only
					// with type code 8, matching the descriptors; any other combination goes to
					// o.a.b.n.l_2.a.
					if (schemeField.a == 11) {
						this.hardwareAddr = iprot.s();
					} else {
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 2:
					if (schemeField.a == 11) {
						this.ipv4 = iprot.s();
					} else {
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 3:
					if (schemeField.a == 11) {
						this.ipv6 = iprot.s();
					} else {
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 4:
					if (schemeField.a == 11) {
						this.uri = iprot.s();
					} else {
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 5:
					if (schemeField.a == 8)
					{
						this.unsecurePort = iprot.i();
						// Marks unsecurePort as present, so b writes it out again and isEqualTo
						// compares it.
						this.setFlags[0] = true;
					}
					else
					{
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 6:
					if (schemeField.a == 8)
					{
						this.securePort = iprot.i();
						this.setFlags[1] = true;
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
		this.validate();
	}

	public boolean equals(final Object that)
	{
		if (that == null) {
			return false;
		}
		// Delegates to isEqualTo for any Route, including subclasses.
		if (that instanceof Route) {
			return this.isEqualTo((Route)that);
		}
		return false;
	}

	public boolean isEqualTo(final Route other)
	{
		if (other == null) {
			return false;
		}
		final boolean this_present_hardwareAddr = this.hardwareAddr != null;
		final boolean other_present_hardwareAddr = other.hardwareAddr != null;
		if (this_present_hardwareAddr || other_present_hardwareAddr)
		{
			if (!this_present_hardwareAddr || !other_present_hardwareAddr) {
				return false;
			}
			if (!this.hardwareAddr.equals(other.hardwareAddr)) {
				return false;
			}
		}
		final boolean this_present_ipv4 = this.ipv4 != null;
		final boolean other_present_ipv4 = other.ipv4 != null;
		if (this_present_ipv4 || other_present_ipv4)
		{
			if (!this_present_ipv4 || !other_present_ipv4) {
				return false;
			}
			if (!this.ipv4.equals(other.ipv4)) {
				return false;
			}
		}
		final boolean this_present_ipv6 = this.ipv6 != null;
		final boolean other_present_ipv6 = other.ipv6 != null;
		if (this_present_ipv6 || other_present_ipv6)
		{
			if (!this_present_ipv6 || !other_present_ipv6) {
				return false;
			}
			if (!this.ipv6.equals(other.ipv6)) {
				return false;
			}
		}
		final boolean this_present_uri = this.uri != null;
		final boolean other_present_uri = other.uri != null;
		if (this_present_uri || other_present_uri)
		{
			if (!this_present_uri || !other_present_uri) {
				return false;
			}
			if (!this.uri.equals(other.uri)) {
				return false;
			}
		}
		final boolean this_present_unsecurePort = this.setFlags[0];
		final boolean other_present_unsecurePort = other.setFlags[0];
		// Ports are compared only when flagged. Two Routes with no ports set are equal even if one
		// holds securePort 443 in its field and the other holds 0.
		if (this_present_unsecurePort || other_present_unsecurePort)
		{
			if (!this_present_unsecurePort || !other_present_unsecurePort) {
				return false;
			}
			if (this.unsecurePort != other.unsecurePort) {
				return false;
			}
		}
		final boolean this_present_securePort = this.setFlags[1];
		final boolean other_present_securePort = other.setFlags[1];
		if (this_present_securePort || other_present_securePort)
		{
			if (!this_present_securePort || !other_present_securePort) {
				return false;
			}
			if (this.securePort != other.securePort) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		final o.a.b.a builder = new o.a.b.a();
		final boolean present_hardwareAddr = this.hardwareAddr != null;
		builder.a(present_hardwareAddr);
		if (present_hardwareAddr) {
			builder.a(this.hardwareAddr);
		}
		final boolean present_ipv4 = this.ipv4 != null;
		builder.a(present_ipv4);
		if (present_ipv4) {
			builder.a(this.ipv4);
		}
		final boolean present_ipv6 = this.ipv6 != null;
		builder.a(present_ipv6);
		if (present_ipv6) {
			builder.a(this.ipv6);
		}
		final boolean present_uri = this.uri != null;
		builder.a(present_uri);
		if (present_uri) {
			builder.a(this.uri);
		}
		// Uses the same flags as isEqualTo, so values hidden by an unset flag do not affect the
		// hash, and equal Routes hash alike.
		final boolean present_unsecurePort = this.setFlags[0];
		builder.a(present_unsecurePort);
		if (present_unsecurePort) {
			builder.a(this.unsecurePort);
		}
		final boolean present_securePort = this.setFlags[1];
		builder.a(present_securePort);
		if (present_securePort) {
			builder.a(this.securePort);
		}
		return builder.a();
	}

	/**
	 * Returns the raw field, which is 0 when never assigned; check isSetSecurePort to tell an
	 * unset port from port 0.
	 */
	public int getSecurePort()
	{
		return this.securePort;
	}

	public String getHardwareAddr()
	{
		return this.hardwareAddr;
	}

	public String getIpv4()
	{
		return this.ipv4;
	}

	/** Returns true if field securePort is set (has been assigned a value) and false otherwise */
	public boolean isSetSecurePort()
	{
		return this.setFlags[1];
	}

	public void setUnsecurePort(final int unsecurePort)
	{
		this.unsecurePort = unsecurePort;
		this.setFlags[0] = true;
	}

	/**
	 * A null argument makes isSetIpv4 return false.
	 */
	public void setIpv4(final String ipv4)
	{
		this.ipv4 = ipv4;
	}

	public void setIpv6(final String ipv6)
	{
		this.ipv6 = ipv6;
	}

	public void setUri(final String uri)
	{
		this.uri = uri;
	}

	public String getUri()
	{
		return this.uri;
	}

	public int getUnsecurePort()
	{
		return this.unsecurePort;
	}

	@Override
	public void b(final o.a.b.n.i_2 oprot) throws o.a.b.h_2
	{
		this.validate();

		// Writes the present fields in id order 1 to 6. Absent strings and unflagged ports produce
		// no field, so reading the output back sets only the flags of the ports that were written.
		oprot.a(new o.a.b.n.n_2("Route"));
		if (this.hardwareAddr != null && this.hardwareAddr != null)
		{
			oprot.a(Route.HARDWARE_ADDR_DESC);
			oprot.a(this.hardwareAddr);
			oprot.v();
		}
		if (this.ipv4 != null && this.ipv4 != null)
		{
			oprot.a(Route.IPV4_DESC);
			oprot.a(this.ipv4);
			oprot.v();
		}
		if (this.ipv6 != null && this.ipv6 != null)
		{
			oprot.a(Route.IPV6_DESC);
			oprot.a(this.ipv6);
			oprot.v();
		}
		if (this.uri != null && this.uri != null)
		{
			oprot.a(Route.URI_DESC);
			oprot.a(this.uri);
			oprot.v();
		}
		if (this.isSetUnsecurePort())
		{
			oprot.a(Route.UNSECURE_PORT_DESC);
			oprot.a(this.unsecurePort);
			oprot.v();
		}
		if (this.isSetSecurePort())
		{
			oprot.a(Route.SECURE_PORT_DESC);
			oprot.a(this.securePort);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}

	/** Returns true if field unsecurePort is set (has been assigned a value) and false otherwise */
	public boolean isSetUnsecurePort()
	{
		return this.setFlags[0];
	}

	/** Returns true if field ipv4 is set (has been assigned a value) and false otherwise */
	public boolean isSetIpv4()
	{
		// Unlike the port checks, this derives presence from null rather than from setFlags.
		return this.ipv4 != null;
	}

	/**
	 * Setting uri to null removes it from b, isEqualTo, hashCode and toString.
	 */
	public void clearUri()
	{
		this.uri = null;
	}

	public void validate()
	{

	}

	@Override
	public String toString()
	{
		final StringBuffer sb = new StringBuffer("Route(");
		// first decides whether a separator is needed, and only present fields are listed. For
		// example, a Route with only unsecurePort 80 and securePort 443 set prints
		// Route(unsecurePort:80, securePort:443), and an empty one prints Route().
		boolean first = true;
		if (this.hardwareAddr != null)
		{
			sb.append("hardwareAddr:");
			if (this.hardwareAddr == null) {
				sb.append("null");
			} else {
				sb.append(this.hardwareAddr);
			}
			first = false;
		}
		if (this.isSetIpv4())
		{
			if (!first) {
				sb.append(", ");
			}
			sb.append("ipv4:");
			if (this.ipv4 == null) {
				sb.append("null");
			} else {
				sb.append(this.ipv4);
			}
			first = false;
		}
		if (this.ipv6 != null)
		{
			if (!first) {
				sb.append(", ");
			}
			sb.append("ipv6:");
			if (this.ipv6 == null) {
				sb.append("null");
			} else {
				sb.append(this.ipv6);
			}
			first = false;
		}
		if (this.uri != null)
		{
			if (!first) {
				sb.append(", ");
			}
			sb.append("uri:");
			if (this.uri == null) {
				sb.append("null");
			} else {
				sb.append(this.uri);
			}
			first = false;
		}
		if (this.isSetUnsecurePort())
		{
			if (!first) {
				sb.append(", ");
			}
			sb.append("unsecurePort:");
			sb.append(this.unsecurePort);
			first = false;
		}
		if (this.isSetSecurePort())
		{
			if (!first) {
				sb.append(", ");
			}
			sb.append("securePort:");
			sb.append(this.securePort);
			first = false;
		}
		sb.append(")");
		return sb.toString();
	}
}
