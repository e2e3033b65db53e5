/*
 * Holds an auth reply made of a string-to-string map of levels, a long cnonce, a secret and a
 * fingerprint, exchanged as fields 1 to 4. a reads the fields in any order by id and type code,
 * then runs validate. b runs validate and writes the fields in id order: levels, cnonce, secret,
 * fingerprint. isEqualTo, equals and hashCode share one rule: a null string or map matches only
 * another null, and cnonce always takes part.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Auth parameters: access levels, a client nonce, a secret and a fingerprint.
 */
public class ReturnAuthParameters
		implements o.a.b.d, Serializable
{
	public String fingerprint;

	/** setFlags[0]: cnonce has been assigned. */
	private boolean[] setFlags = new boolean[1];
	public long cnonce;

	public Map<String, String> levels;

	public String secret;

	private static final o.a.b.n.d FINGERPRINT_DESC = new o.a.b.n.d("fingerprint", (byte)11, (short)4);
	private static final o.a.b.n.d CNONCE_DESC = new o.a.b.n.d("cnonce", (byte)10, (short)2);
	private static final o.a.b.n.d LEVELS_DESC = new o.a.b.n.d("levels", (byte)13, (short)1);
	private static final o.a.b.n.d SECRET_DESC = new o.a.b.n.d("secret", (byte)11, (short)3);

	public ReturnAuthParameters()
	{
		super();
	}

	/**
	 * Sets all four fields and marks cnonce as assigned in setFlags; the map and the strings are
	 * stored by reference.
	 */
	public ReturnAuthParameters(final Map<String, String> levels, final long cnonce, final String secret, final String fingerprint)
	{
		this();
		this.levels = levels;
		this.cnonce = cnonce;
		this.setFlags[0] = true;
		this.secret = secret;
		this.fingerprint = fingerprint;
	}

	public void validate()
	{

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
					if (schemeField.a == 13)
					{
						final o.a.b.n.g_2 map = iprot.m();
						// The loop reads map.c key/value pairs into a map presized to twice that
						// count. For example, 5 entries ask for capacity 10, which HashMap rounds
						// up to 16, with room for 12 entries before it resizes.
						this.levels = new HashMap<String, String>(2 * map.c);
						for (int i = 0; i < map.c; ++i)
						{
							// Each pair is read key first, then value; a repeated key overwrites
							// the earlier value, leaving fewer map entries than the count.
							final String key = iprot.s();
							final String value = iprot.s();
							this.levels.put(key, value);
						}
						iprot.n();
					}
					else
					{
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 2:
					if (schemeField.a == 10)
					{
						this.cnonce = iprot.j();
						// The flag is set only when field 2 arrives as type 10, so a cnonce sent
						// with any other type code leaves both the value and the flag as they
						// were.
						this.setFlags[0] = true;
					}
					else
					{
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 3:
					if (schemeField.a == 11) {
						this.secret = iprot.s();
					} else {
						o.a.b.n.l_2.a(iprot, schemeField.a);
					}
					break;

				case 4:
					if (schemeField.a == 11) {
						this.fingerprint = iprot.s();
					} else {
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

	@Override
	public void b(final o.a.b.n.i_2 oprot) throws o.a.b.h_2
	{
		this.validate();

		oprot.a(new o.a.b.n.n_2("ReturnAuthParameters"));
		if (this.levels != null)
		{
			oprot.a(ReturnAuthParameters.LEVELS_DESC);
			// The map header gives type code 11 for both keys and values, plus the entry count,
			// matching the string pairs that the reader takes in.
			oprot.a(new o.a.b.n.g_2((byte)11, (byte)11, this.levels.size()));
			for (final Map.Entry<String, String> entry : this.levels.entrySet())
			{
				oprot.a(entry.getKey());
				oprot.a(entry.getValue());
			}
			oprot.y();
			oprot.v();
		}
		// cnonce is written without checking setFlags, so a default-constructed instance still
		// sends cnonce 0.
		oprot.a(ReturnAuthParameters.CNONCE_DESC);
		oprot.a(this.cnonce);
		oprot.v();
		if (this.secret != null)
		{
			oprot.a(ReturnAuthParameters.SECRET_DESC);
			oprot.a(this.secret);
			oprot.v();
		}
		if (this.fingerprint != null)
		{
			oprot.a(ReturnAuthParameters.FINGERPRINT_DESC);
			oprot.a(this.fingerprint);
			oprot.v();
		}
		oprot.w();
		oprot.A();
	}

	public boolean isEqualTo(final ReturnAuthParameters other)
	{
		if (other == null) {
			return false;
		}
		final boolean this_present_levels = this.levels != null;
		final boolean other_present_levels = other.levels != null;
		// A field absent on both sides counts as equal, and a field present on only one side makes
		// the objects unequal; levels compares with Map.equals, which ignores entry order.
		if (this_present_levels || other_present_levels)
		{
			if (!this_present_levels || !other_present_levels) {
				return false;
			}
			if (!this.levels.equals(other.levels)) {
				return false;
			}
		}
		// cnonce is compared by value alone and setFlags plays no part, so an unset cnonce equals
		// an explicit 0.
		if (this.cnonce != other.cnonce) {
			return false;
		}
		final boolean this_present_secret = this.secret != null;
		final boolean other_present_secret = other.secret != null;
		if (this_present_secret || other_present_secret)
		{
			if (!this_present_secret || !other_present_secret) {
				return false;
			}
			if (!this.secret.equals(other.secret)) {
				return false;
			}
		}
		final boolean this_present_fingerprint = this.fingerprint != null;
		final boolean other_present_fingerprint = other.fingerprint != null;
		if (this_present_fingerprint || other_present_fingerprint)
		{
			if (!this_present_fingerprint || !other_present_fingerprint) {
				return false;
			}
			if (!this.fingerprint.equals(other.fingerprint)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(final Object that)
	{
		if (that == null) {
			return false;
		}
		if (that instanceof ReturnAuthParameters) {
			return this.isEqualTo((ReturnAuthParameters)that);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		final o.a.b.a builder = new o.a.b.a();
		final boolean present_levels = this.levels != null;
		// Each presence flag is fed in before its value, so objects equal under isEqualTo feed the
		// builder the same sequence of values.
		builder.a(present_levels);
		if (present_levels) {
			builder.a(this.levels);
		}
		// present_cnonce is fixed at true, matching isEqualTo, which compares cnonce
		// unconditionally.
		final boolean present_cnonce = true;
		builder.a(present_cnonce);
		if (present_cnonce) {
			builder.a(this.cnonce);
		}
		final boolean present_secret = this.secret != null;
		builder.a(present_secret);
		if (present_secret) {
			builder.a(this.secret);
		}
		final boolean present_fingerprint = this.fingerprint != null;
		builder.a(present_fingerprint);
		if (present_fingerprint) {
			builder.a(this.fingerprint);
		}
		return builder.a();
	}

	@Override
	public String toString()
	{
		// Prints every field, with null ones shown as null. For example, levels {a=b} and cnonce 7
		// with no strings give ReturnAuthParameters(levels:{a=b}, cnonce:7, secret:null,
		// fingerprint:null).
		final StringBuffer sb = new StringBuffer("ReturnAuthParameters(");
		sb.append("levels:");
		if (this.levels == null) {
			sb.append("null");
		} else {
			sb.append(this.levels);
		}
		sb.append(", ");
		sb.append("cnonce:");
		sb.append(this.cnonce);
		sb.append(", ");
		sb.append("secret:");
		if (this.secret == null) {
			sb.append("null");
		} else {
			sb.append(this.secret);
		}
		sb.append(", ");
		sb.append("fingerprint:");
		if (this.fingerprint == null) {
			sb.append("null");
		} else {
			sb.append(this.fingerprint);
		}
		sb.append(")");
		return sb.toString();
	}
}
