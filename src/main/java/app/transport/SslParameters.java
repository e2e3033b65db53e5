package app.transport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import app.util.Logger;

/**
 * Parameters for an SSL transport.
 *
 */

public class SslParameters {

    public String protocol;

    public boolean customTrust;
    public String[] rejectedSuites;

    public String[] enabledSuites;

    public boolean requireClientAuth;
    public boolean trustAll;

    public SslParameters() {

        this.protocol = "TLS";

        // The results of these two calls are not kept.
        KeyManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory.getDefaultAlgorithm();
        requireClientAuth = false;
        customTrust = false;
        trustAll = false;
        // Names are lower-cased before the match, so every suite whose name contains "null" is
        // rejected.
        rejectedSuites = new String[] {"null"};

    }

    /**
     * Marks that a custom trust store is used.
     */
    public void initTrust(String truststore) {
        initTrustWith(truststore, null, null);
    }

    /**
     * Marks that a custom trust store is used.
     */
    public void initTrustWith(String truststore, String truststorePass, String alg) {

        // Only the flag is set; the store path, password and algorithm are not kept.
        customTrust = true;
    }

    /**
     * Keeps the suites whose names contain none of the rejectedSuites.
     */
    public void filterSuites(String[] suites) {
        // Add support for the suites that are not blocked
        List<String> allowedSuites = new ArrayList<>(suites.length);
        for (String suite : suites) {
            boolean blockedSuite = false;
            for (String rejected : rejectedSuites) {
                // The match is a substring test, so a rejected entry blocks every suite whose name
                // contains it.
                if (suite.toLowerCase(Locale.ENGLISH).contains(rejected)) {
                    blockedSuite = true;
                    Logger.logTrace("WPSSLTransportParameters", "Rejected suite " + suite + " because it contains " + rejected);
                    break;
                }
            }
            if (!blockedSuite) {
                allowedSuites.add(suite);
            }
        }

        // Set the suites to what is allowed
        enabledSuites = allowedSuites.toArray(new String[allowedSuites.size()]);
        Logger.logTrace("WPSSLTransportParameters", "Added suites: " + allowedSuites);
    }

    /**
     * Sets the trustAll flag.
     */
    public void initKeys(String keystore, String algorithm, String keystorePass) {
        // Only trustAll is set; the keystore arguments are not kept.
        trustAll = true;
    }
}
