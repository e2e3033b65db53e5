package platform;

import app.transport.SslParameters;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * TLS source given to each transport factory at registration: connection parameters plus the key
 * and trust managers.
 */
public interface TlsSettings {

    SslParameters getConfig();

    KeyManager[] getKeyManagers();

    TrustManager[] getTrustManagers();

}
