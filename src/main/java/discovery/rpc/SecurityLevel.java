/*
 * Fixed set of five security levels, each wrapping an int that getValue returns; the private
 * constructor keeps other code from creating new levels.
 */
package discovery.rpc;

import java.io.Serializable;

/**
 * Security levels, with bit flag values.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SecurityLevel implements o.a.b.g_2, Serializable {
	// The values are 0, 1, 2, 4 and 8, so each level except NO_ENCRYPTION occupies its own single
	// bit.
	public static final SecurityLevel NO_ENCRYPTION       = new SecurityLevel(0);

	public static final SecurityLevel EXTERNAL_ENCRYPTION = new SecurityLevel(1);

	public static final SecurityLevel SERVICE_ENCRYPTION  = new SecurityLevel(2);

	public static final SecurityLevel INTERNAL_ENCRYPTION = new SecurityLevel(4);

	public static final SecurityLevel VERIFIED            = new SecurityLevel(8);

	private final int value;

	private SecurityLevel(int value) {
	    this.value = value;
	}

	/**
	 * Get the integer value of this level.
	 */
	@Override
	public int getValue() {
		return value;
	}

	public static SecurityLevel fromString(String name){
	    // Matching is exact and case-sensitive on the constant's name; null or any other string,
	    // such as verified, returns null.
	    if("NO_ENCRYPTION".equals(name)){
	        return NO_ENCRYPTION;
	    }
		if("EXTERNAL_ENCRYPTION".equals(name)){
			return EXTERNAL_ENCRYPTION;
		}
		if("SERVICE_ENCRYPTION".equals(name)){
			return SERVICE_ENCRYPTION;
		}
		if("INTERNAL_ENCRYPTION".equals(name)){
			return INTERNAL_ENCRYPTION;
		}
		if("VERIFIED".equals(name)){
			return VERIFIED;
		}
	    return null;
	}
}
