/*
 * Creates and locates two BKS files under the app's files directory. One is a key store holding a
 * fresh 2048-bit RSA key with a self-signed certificate; the other is a trust store built from
 * optional peer certificates. Both use one password, which getStorePassword derives from the
 * device serial and the package name and caches per package. getKeyStoreFile and getTrustStoreFile
 * resolve each file lazily, create it only when it is missing on disk, and keep the result in
 * static fields that the delete methods clear. Failures during creation are rethrown unchecked
 * through sneakyThrow.
 */
package app.security.ssl;

import android.content.Context;
import android.os.Build;

import com.android.org.bouncycastle.asn1.x509.X509Name;
import com.android.org.bouncycastle.jce.provider.BouncyCastleProvider;
import com.android.org.bouncycastle.x509.X509V3CertificateGenerator;

import app.util.EncryptionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertificateStoreUtil {
    /**
     * Cached result of getKeyStoreFile; while it is null, the next lookup checks the disk again,
     * and deleteKeyStore resets it to force that.
     */
    private static File keyStoreFile = null;
    /**
     * Same caching role for getTrustStoreFile, reset by deleteTrustStore.
     */
    private static File trustStoreFile = null;
    /**
     * Passwords keyed by package name, so the derivation in getStorePassword runs once per package
     * per process.
     */
    private static Map<String, String> passwordCache = new ConcurrentHashMap<>();

    private static File createKeyStore(Context context, String password, String cname, String org, String department, String municipality, String province, String country) {
        try {
            // Adding a provider that is already installed leaves the provider list unchanged, so
            // repeat calls do not stack duplicates; the BKS type requested below comes from this
            // provider.
            Security.addProvider(new BouncyCastleProvider());
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(2048);
            KeyPair keypair = keyGen.generateKeyPair();
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // load(null) initialises an empty store; without it, setKeyEntry throws
            // KeyStoreException.
            keyStore.load(null);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keypair.getPublic();
            char[] storePassword = password.toCharArray();
            // A one-element chain is enough because the certificate is signed with this pair's own
            // private key.
            X509Certificate[] chain = {createCertificate((RSAPrivateKey) keypair.getPrivate(), rsaPublicKey, cname, org, department, municipality, province, country)};
            // The key entry reuses the store password, so reading the key back needs that same
            // value.
            keyStore.setKeyEntry("wpmain", keypair.getPrivate(), storePassword, chain);
            File keyStoreFile2 = new File(getKeyStoreDirectory(context), "KeyStore.ks");
            FileOutputStream os = null;
            try {
                // Overwrites any existing KeyStore.ks; the finally block closes the stream even
                // when store() throws.
                os = new FileOutputStream(keyStoreFile2);
                keyStore.store(os, storePassword);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            return keyStoreFile2;
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves unchanged without a throws clause.
            throw sneakyThrow(t);
        }
    }

    private static File createTrustStore(Context context, String password, Certificate[] peerCerts) {
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null);
            if (peerCerts != null) {
                for (Certificate cert : peerCerts) {
                    // The alias is the certificate's toString text, so two certificates with
                    // identical text share an alias, and the later one replaces the earlier one.
                    keyStore.setCertificateEntry(cert.toString(), cert);
                }
            }
            char[] storePassword = password.toCharArray();
            File trustStoreFile2 = new File(getKeyStoreDirectory(context), "TrustStore.ks");
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(trustStoreFile2);
                keyStore.store(os, storePassword);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
            return trustStoreFile2;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static X509Certificate createCertificate(PrivateKey privKey, PublicKey pubKey, String cname, String org, String department, String municipality, String province, String country) {
        // Subject and issuer come from the same string, which makes the certificate self-issued; a
        // comma inside an argument would be read as an extra separator.
        X509Name name = new X509Name("CN=" + cname + ", OU=" + department + ", O=" + org + ", L=" + municipality + ", ST=" + province + ", C=" + country);
        X509Name issuer = new X509Name("CN=" + cname + ", OU=" + department + ", O=" + org + ", L=" + municipality + ", ST=" + province + ", C=" + country);
        Calendar calendar = Calendar.getInstance();
        // Field 6 is Calendar.DAY_OF_YEAR, so the certificate is valid from now for 365 days.
        calendar.add(6, 365);
        X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, which keeps the serial non-negative.
        v3CertGen.setSerialNumber(BigInteger.valueOf(EncryptionUtil.secureRandom.nextInt(Integer.MAX_VALUE)));
        v3CertGen.setIssuerDN(issuer);
        v3CertGen.setSubjectDN(name);
        v3CertGen.setPublicKey(pubKey);
        v3CertGen.setNotBefore(new Date());
        v3CertGen.setNotAfter(calendar.getTime());
        v3CertGen.setSignatureAlgorithm("SHA256WithRSA");
        X509Certificate theCert = v3CertGen.generate(privKey);
        return theCert;
    }

    /**
     * getKeyStoreFile creates a store when none exists, so on a fresh install this generates a key
     * pair only to delete it; the delete result is ignored.
     */
    static void deleteKeyStore(Context context) throws FileNotFoundException {
        File file = getKeyStoreFile(context);
        file.delete();
        keyStoreFile = null;
    }

    static void deleteTrustStore(Context context) throws FileNotFoundException {
        File file = getTrustStoreFile(context);
        file.delete();
        trustStoreFile = null;
    }

    /**
     * Only the first call, or the first after deleteKeyStore, touches the disk; an existing file
     * is reused without checking it against the current password.
     */
    static File getKeyStoreFile(Context context) throws FileNotFoundException {
        if (keyStoreFile == null) {
            File keyStoreFile2 = new File(getKeyStoreDirectory(context), "KeyStore.ks");
            if (!keyStoreFile2.exists()) {
                keyStoreFile = createKeyStore(context, getStorePassword(context), "WP", "ExampleCorp", "ExampleLab", "Exampletown", "CA", "USA");
            } else {
                keyStoreFile = keyStoreFile2;
            }
        }
        return keyStoreFile;
    }

    private static File getKeyStoreDirectory(Context context) throws FileNotFoundException {
        File keyStoreDirectory = new File(context.getFilesDir(), "keystores");
        if (!keyStoreDirectory.exists()) {
            keyStoreDirectory.mkdirs();
        }
        // mkdirs can fail, and a plain file named keystores would block it, so both cases are
        // checked after the attempt.
        if (!keyStoreDirectory.exists() || keyStoreDirectory.isFile()) {
            throw new FileNotFoundException(keyStoreDirectory.getAbsolutePath() + "directory not found");
        }
        return keyStoreDirectory;
    }

    static String getStorePassword(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        String password = passwordCache.get(packageName);
        if (password == null) {
            String keySerial = Build.SERIAL;
            // The same serial and package always give the same int, so the password stays stable
            // across restarts.
            int keyInt = (keySerial + packageName).hashCode();
            // The int is written big-endian into four bytes, e.g. keyInt 1 becomes 00 00 00 01,
            // and those bytes are what gets encoded.
            password = EncryptionUtil.base64Encode(ByteBuffer.allocate(4).putInt(keyInt).array());
            passwordCache.put(packageName, password);
        }
        return password;
    }

    static File getTrustStoreFile(Context context) throws FileNotFoundException {
        if (trustStoreFile == null) {
            File trustStoreFile2 = new File(getKeyStoreDirectory(context), "TrustStore.ks");
            if (!trustStoreFile2.exists()) {
                // Passing null certificates writes a store with no entries.
                trustStoreFile = createTrustStore(context, getStorePassword(context), null);
            } else {
                trustStoreFile = trustStoreFile2;
            }
        }
        return trustStoreFile;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, this cast is never checked at run time and the original throwable
        // propagates; the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
