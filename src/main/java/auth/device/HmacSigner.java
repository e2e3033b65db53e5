/*
 * Signs and checks pairs of strings with an HMAC keyed by the secret from a KeyProvider, asking
 * the provider for the secret on every call. sign and hmacSignature build the same two-string
 * input and return the result of EncryptionUtil.hmacStrings; verifyToken and verify recompute that
 * value from the unverified token and subject and compare it with the given token. A null secret
 * makes signing return null and verification return false.
 */
package auth.device;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import net.talribex.HexUtils;
import platform.TokenStore;
import app.transport.WrappedTransportException;
import app.util.EncryptionUtil;

/**
 * Class responsible for HMAC signing
 */
public class HmacSigner implements TokenStore
{
    private final KeyProvider keyProvider;

    /**
     * Creates a signer that takes its secret from the given provider.
     *
     * @param ctx unused
     * @param secretProvider secret provider
     */
    @SuppressWarnings("UnusedParameters")
    public HmacSigner(final Context ctx, final KeyProvider secretProvider)
    {
        keyProvider = secretProvider;
    }

    @Override
    public String getEncodedSecret()
    {
        // Hex form of the provider's current secret, produced by HexUtils.encode.
        return HexUtils.encode(keyProvider.getSecret());
    }

    @Override
    public String sign(final String signedKey, final String unsignedKey, final long timestamp) throws WrappedTransportException
    {
        return hmacSignature (signedKey,unsignedKey, timestamp);
    }

    @Override
    public boolean verifyToken(final String ssoToken, final String unverifiedToken, final String subject, final long timestamp) throws WrappedTransportException
    {
        return verify(ssoToken,unverifiedToken,subject,timestamp);
    }

    @Override
    public boolean verify(
            final String ssoToken,
            final String unverifiedToken,
            final String subject,
            final long timestamp) throws WrappedTransportException
    {
        final String secret = keyProvider.getSecret();
        if (secret == null)
        {
            return false;
        }

        // Order matters: a token verifies only if it was signed with the same two strings in this
        // order, signedKey then unsignedKey, and the same timestamp.
        final String[] tokens = new String[] {unverifiedToken, subject};
        final String calculatedToken = EncryptionUtil.hmacStrings(tokens, timestamp, secret.getBytes());
        // MessageDigest.isEqual compares the bytes without stopping at the first difference; a
        // null token on either side gives false.
        return ssoToken != null && calculatedToken != null
                && MessageDigest.isEqual(ssoToken.getBytes(StandardCharsets.UTF_8),
                        calculatedToken.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String hmacSignature(final String signedKey, final String unsignedKey, final long timestamp)
            throws WrappedTransportException
    {
        final String secret = keyProvider.getSecret();
        if (secret == null)
        {
            return null;
        }

        final String[] tokens = new String[] {signedKey, unsignedKey};
        return EncryptionUtil.hmacStrings(tokens, timestamp, secret.getBytes());
    }

    /**
     * Signature key provider
     */
    public interface KeyProvider
    {
        String getSecret();
    }
}
