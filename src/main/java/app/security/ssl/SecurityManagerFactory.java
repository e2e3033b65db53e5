/*
 * Supplies the key managers and trust manager used to set up TLS, backed by a BKS key store and a
 * BKS trust store whose files and password come from CertificateStoreUtil. A single eagerly
 * created instance is shared, and callers must run init with a Context before getKeyManagers
 * returns anything. init first loads the trust store into the nested trust manager, then loads the
 * key store and builds key managers from it. For either store, a failed load triggers that store's
 * delete call and one more load attempt.
 */
package app.security.ssl;

import android.content.Context;

import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SecurityManagerFactory {
    /**
     * Default algorithms are resolved once, when the class loads.
     */
    private static final String keyManagerAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
    private static final String trustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
    private KeyManager[] keyManagers;
    private FallbackTrustManager trustManager;
    private static SecurityManagerFactory instance;
    /**
     * Static and set only after a fully successful init, so a failed init leaves it false and a
     * later call retries the whole sequence.
     */
    private static boolean initialized;

    static {
        instance = new SecurityManagerFactory();
        initialized = false;
    }

    private SecurityManagerFactory() {
        // Created here so getTrustManagers can hand it out before init. Until its own init
        // succeeds it rejects every certificate.
        trustManager = new FallbackTrustManager();
    }

    private static InputStream openKeyStream(final Context context) throws FileNotFoundException {
        File keyStoreFile = CertificateStoreUtil.getKeyStoreFile(context);
        return new FileInputStream(keyStoreFile);
    }

    public static synchronized SecurityManagerFactory getInstance() {
        return instance;
    }

    private static InputStream openTrustStream(final Context context) throws FileNotFoundException {
        File trustStoreFile = CertificateStoreUtil.getTrustStoreFile(context);
        return new FileInputStream(trustStoreFile);
    }

    /**
     * Returns null instead of throwing on any failure, such as a missing file, a wrong password or
     * an unsupported store type. The stream is closed in finally whether or not loading succeeded.
     */
    private KeyStore loadKeyStore(final Context context) {
        InputStream keyStoreStream = null;
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance("BKS");
            keyStoreStream = openKeyStream(context);
            keyStore.load(keyStoreStream, CertificateStoreUtil.getStorePassword(context).toCharArray());

        } catch (Exception e) {
            Logger.logInfo("SecurityManagerFactory", "Failed to load keystore", e);
            keyStore = null;
        } finally {
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (IOException e) {
                    Logger.logInfo("SecurityManagerFactory", "Failed to close keystore file" +
                            " while initializing TrustManagerFactory ", e);
                }
            }
        }
        return keyStore;
    }

    public synchronized void init(final Context context) {
        if (initialized) {
            return;
        }

        // Runs again on every init call until initialization completes, because the initialized
        // flag is set only at the end.
        trustManager.init(context);
        try {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(SecurityManagerFactory.keyManagerAlgorithm);
            KeyStore keyStore = loadKeyStore(context);

            // One retry: the key store's delete call runs and the load is repeated. If it still
            // fails, keyStore stays null and is passed on as is.
            if (keyStore == null) {
                Logger.logDebug("SecurityManagerFactory", "Recreating keystore");
                CertificateStoreUtil.deleteKeyStore(context);
                keyStore = loadKeyStore(context);
            }

            // Any exception from here, or from getting the factory, is caught below, leaving
            // keyManagers unchanged and initialized false.
            keyManagerFactory.init(keyStore, CertificateStoreUtil.getStorePassword(context).toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
            initialized = true;
            Logger.logWarn("SecurityManagerFactory", "Finished initializing SecurityManagerFactory");

        } catch (Exception e) {
            Logger.logInfo("SecurityManagerFactory", "Failed to initialize SecurityManagerFactory ", e);
        }
    }

    /**
     * Null until init has succeeded at least once.
     */
    public KeyManager[] getKeyManagers() {
        return keyManagers;
    }

    public TrustManager[] getTrustManagers() {
        // A new one-element array on each call, always wrapping the same FallbackTrustManager, so
        // a later successful init is seen by managers handed out earlier.
        return new X509TrustManager[] {trustManager};
    }

    /**
     * Checks certificates against the trust store.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        /**
         * Set by init to the first X509TrustManager the factory produces; null until then.
         */
        private X509TrustManager primaryTrustManager;

        public FallbackTrustManager() {
            primaryTrustManager = null;
        }

        /**
         * An unavailable trust store shows up to callers as an ordinary certificate rejection.
         */
        private X509TrustManager requirePrimaryTrustManager() throws CertificateException {
            if (primaryTrustManager == null) {
                throw new CertificateException("Trust store is not available");
            }
            return primaryTrustManager;
        }

        /**
         * Same contract as loadKeyStore, for the trust store file: null on any failure, and the
         * stream is always closed.
         */
        private KeyStore loadTrustStore(final Context context) {
            InputStream trustStoreStream = null;
            KeyStore trustStore = null;

            try {
                trustStore = KeyStore.getInstance("BKS");
                trustStoreStream = openTrustStream(context);
                trustStore.load(trustStoreStream, CertificateStoreUtil.getStorePassword(context).toCharArray());

            } catch (Exception e) {
                Logger.logInfo("SecurityManagerFactory", "Failed to load truststore", e);
                trustStore = null;

            } finally {
                if (trustStoreStream != null) {
                    try {
                        trustStoreStream.close();
                    } catch (IOException e) {
                        Logger.logInfo("SecurityManagerFactory", "Failed to close truststore file" +
                                " while initializing TrustManagerFactory ", e);
                    }
                }
            }
            return trustStore;
        }

        public void init(final Context context) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(SecurityManagerFactory.trustManagerAlgorithm);
                KeyStore trustStore = loadTrustStore(context);

                if (trustStore == null) {
                    Logger.logDebug("SecurityManagerFactory", "Recreating truststore");
                    CertificateStoreUtil.deleteTrustStore(context);
                    trustStore = loadTrustStore(context);
                }

                // If the retry also failed, trustStore is null here. For the standard factory that
                // means the platform's default trusted CAs are used.
                trustManagerFactory.init(trustStore);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                if (trustManagers == null) {
                    return;
                }
                // Only the first X509TrustManager is kept. If none is found, primaryTrustManager
                // stays null and all checks keep failing.
                for (TrustManager trustManager: trustManagers) {
                    if (trustManager instanceof X509TrustManager) {
                        primaryTrustManager = (X509TrustManager)trustManager;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.logInfo("SecurityManagerFactory", "Failed to initialize TrustManagerFactory ", e);
            }
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            try{
                // check against the trust manager from the trust store
                requirePrimaryTrustManager().checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                // The rejection is logged and rethrown unchanged, so the TLS handshake still
                // fails; the server check below does the same.
                Logger.logWarn("SecurityManagerFactory", "Client certificate rejected by trust store");
                throw e;
            }
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
            try{
                // check against the trust manager from the trust store
                requirePrimaryTrustManager().checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                Logger.logWarn("SecurityManagerFactory", "Server certificate rejected by trust store");
                throw e;
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return primaryTrustManager.getAcceptedIssuers();
        }
    }

    private static class LoggingTrustManager implements X509TrustManager {
        public LoggingTrustManager() {
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
            Logger.logWarn("SecurityManagerFactory", "SimpleX509TrustManager.checkClientTrusted");
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
            Logger.logWarn("SecurityManagerFactory", "SimpleX509TrustManager.checkServerTrusted");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            Logger.logWarn("SecurityManagerFactory", "SimpleX509TrustManager.getAcceptedIssuers");
            return null;
        }
    }
}
