/*
 * Computes keyed MACs over sequences of strings, renders the digest with its own Base64 encoder,
 * and picks a shared SecureRandom when the class loads. The seeded hashing methods turn a long
 * into an eight-byte big-endian key. All of them funnel into hmacStringsWithAlgorithm, which sets
 * up the Mac, feeds it an optional seed prefix and then each string, and encodes the result.
 * Provider failures reach callers as WrappedTransportException.
 */
package app.util;

import app.transport.WrappedTransportException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    /**
     * Base64 alphabet.
     */
    private static final String B64_MAP = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Assigned by initRandomGenerator during class loading; being public and not final, callers
     * can read it directly or replace it.
     */
    public static Random secureRandom = null;

    static {
        buildBase64Index();
        initRandomGenerator();
    }

    /**
     * Hashes a single string.
     */
    @Deprecated
    public static String hashString(final String data) {
        try {
            // A null data is not rejected: it becomes a one-element array, passes the empty check
            // in hashStrings, and is then skipped by the MAC loop, so the digest is the MAC of an
            // empty message.
            return hashStringSeeded(data, 0);
        } catch (final WrappedTransportException ex) {
            // fall back to an encoded random value
        }

        return base64Encode(String.valueOf(new Random().nextLong()).getBytes());
    }

    @Deprecated
    public static String hashStringSeeded(final String data, final long seed) throws WrappedTransportException {
        return hashStrings(new String[] { data }, seed);
    }

    public static String base64Encode(final byte[] bytes) {
        // Number of zero bytes needed to reach a multiple of three: lengths 4, 5 and 6 give 2, 1
        // and 0.
        int pad = bytes.length % 3;
        if (pad != 0) {
            pad = 3 - pad;
        }
        // so, max 2 padding bytes

        byte[] padLess = new byte[bytes.length + pad];
        System.arraycopy(bytes, 0, padLess, 0, bytes.length);

        String result = "";
        for (int i = 0; i < padLess.length; i += 3) {
            // Packs three bytes into one 24-bit value; the & 0xFF stops a negative byte such as -1
            // from sign-extending into the upper bits, which would corrupt the other two slots.
            final int myInt = ((padLess[i] & 0xFF) << 16) + ((padLess[i + 1] & 0xFF) << 8) + (padLess[i + 2] & 0xFF);
            result += B64_MAP.charAt((myInt >> 18) & 0x3F);
            result += B64_MAP.charAt((myInt >> 12) & 0x3F);
            result += B64_MAP.charAt((myInt >> 6) & 0x3F);
            result += B64_MAP.charAt((myInt >> 0) & 0x3F);
        }

        // Drops one output character per padding byte and appends that many '='; for the single
        // byte 'M' the group 0x4D0000 yields "TQAA", which becomes "TQ==". Empty input gives an
        // empty string.
        result = result.substring(0, result.length() - pad);
        result += "==".substring(0, pad);
        return result;
    }

    /**
     * Hashes a list of strings with a key derived from the seed.
     */
    @Deprecated
    public static String hashStrings(final String[] data, final long seed) throws WrappedTransportException {
        if (data == null || data.length == 0) {
            InvalidParameterException ex = new InvalidParameterException("Cannot hash null data");
            throw new WrappedTransportException(ex);
        } else {
            final long keySeed = 0L;
            // Big-endian split of the seed: 258 becomes 0,0,0,0,0,0,1,2, and these bytes are the
            // MAC key.
            final byte[] key = new byte[] {
                    (byte) (seed >>> 56),
                    (byte) (seed >>> 48),
                    (byte) (seed >>> 40),
                    (byte) (seed >>> 32),
                    (byte) (seed >>> 24),
                    (byte) (seed >>> 16),
                    (byte) (seed >>> 8),
                    (byte) seed
            };

            return hmacStringsWithAlgorithm(data, keySeed, key, null);
        }
    }

    public static String hmacStrings(final String[] data, final long keySeed, final byte[] passKey) throws WrappedTransportException {
        return hmacStringsWithAlgorithm(data, keySeed, passKey, null);
    }

    public static String hmacStringsWithAlgorithm(final String[] data, final long keySeed, final byte[] passKey, final String algName) throws WrappedTransportException {
        // A null algorithm name selects HmacSHA256; the same name is used for the key spec and the
        // Mac lookup.
        final String name = algName == null ? "HmacSHA256" : algName;

        final byte[] key;
        // A non-zero keySeed contributes its eight big-endian bytes to the message ahead of the
        // strings, so identical data and passKey give different digests for different keySeed
        // values.
        if (keySeed != 0L) {
            key = new byte[] { (byte) (keySeed >>> 56), (byte) (keySeed >>> 48), (byte) (keySeed >>> 40),
                    (byte) (keySeed >>> 32), (byte) (keySeed >>> 24), (byte) (keySeed >>> 16), (byte) (keySeed >>> 8),
                    (byte) keySeed };
        } else {
            key = null;
        }

        final SecretKeySpec passPhrase = new SecretKeySpec(passKey, name);

        Mac mac;
        try {
            mac = Mac.getInstance(name);
        } catch (final NoSuchAlgorithmException ex) {
            throw new WrappedTransportException(ex);
        }

        try {
            mac.init(passPhrase);
        } catch (final InvalidKeyException ex) {
            throw new WrappedTransportException(ex);
        }

        if (keySeed != 0L) {
            mac.update(key);
        }

        // Each non-null string is fed as its UTF-8 bytes in array order; null elements contribute
        // nothing.
        for (String obfuscate: data) {
            if (obfuscate != null) {
                try {
                    mac.update(obfuscate.getBytes("UTF-8"));
                } catch (final IllegalStateException ex) {
                    throw new WrappedTransportException(ex);
                } catch (final UnsupportedEncodingException ex) {
                    throw new WrappedTransportException(ex);
                }
            }
        }

        // An HmacSHA256 digest is 32 bytes, padded to 33, giving 44 characters that end in one
        // '='.
        String derivedKey = base64Encode(mac.doFinal());

        return derivedKey;

    }

    private static int[] buildBase64Index() {
        int[] base64Index = new int[123];
        for (int i = 0; i < 64; i++) {
            base64Index[B64_MAP.charAt(i)] = i;
        }
        return base64Index;
    }

    /**
     * Tries NativePRNG, then SHA1PRNG, then the platform default SecureRandom, so this method
     * never leaves secureRandom null.
     */
    private static void initRandomGenerator() {
        try {
            secureRandom = SecureRandom.getInstance("NativePRNG");
        } catch (NoSuchAlgorithmException e) {
            // NativePRNG unavailable, fall back on SHA1PRNG
            String SHA1PRNG = "SHA1PRNG";
            Log2.logDebug("EncryptionUtil", "No random generator algorithm " + "NativePRNG" + " available, fall back to " + SHA1PRNG);
            try {
                secureRandom = SecureRandom.getInstance(SHA1PRNG);
            } catch (NoSuchAlgorithmException e1) {
                // SHA1PRNG unavailable, use the default instead and warn
                Log2.logInfo("EncryptionUtil", "No default random generator algorithm " + SHA1PRNG + ", security may be compromised");
                secureRandom = new SecureRandom();
            }
        }
    }
}
