/*
 * Builds TLS server and client sockets from TlsSettings and maps service names between their
 * external and internal forms. createSecureServerParams validates the settings, builds an
 * SSLContext from the key and trust managers, and hands its server socket factory to
 * bindSecureServer, which binds and configures the listening socket. connectSecureSocket
 * configures an outgoing socket from a caller-supplied factory. Failures are wrapped in o.a.b.p.f,
 * except in createSecureServerParams, which lets the original throwable escape unchanged.
 */
package app.util;

import app.transport.SslParameters;
import platform.TlsSettings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TransportUtil {

    /**
     * Applied to every server and client socket here, replacing the provider's default protocol
     * list.
     */
    private static final String[] TLS_PROTOCOLS = { "TLSv1", "TLSv1.1", "TLSv1.2" };

    public static SSLContext createSSLContext(TlsSettings certMgr) throws o.a.b.p.f {
        SslParameters config = certMgr.getConfig();
        try {
            SSLContext sslContext = SSLContext.getInstance(config.protocol);
            final TrustManager[] tms = certMgr.getTrustManagers();
            // A null SecureRandom makes the context use the default source of randomness.
            sslContext.init(certMgr.getKeyManagers(), tms, null);
            return sslContext;
        } catch (Exception ex) {
            throw new o.a.b.p.f("Error creating the transport", ex);
        }
    }

    public static o.a.b.p.b createServerParams(int port, int socketTimeout) {
        return new o.a.b.p.b(port, socketTimeout);
    }

    public static o.a.b.p.b createSecureServerParams(int port, int socketTimeout, InetAddress host, TlsSettings certMgr) {
        try {
            SslParameters config = certMgr.getConfig();
            // Settings must exist and request either custom trust or trust-all before a context is
            // built.
            if (config == null || (!config.customTrust && !config.trustAll)) {
                throw new o.a.b.p.f("Either one of the KeyStore or TrustStore must be set for SSLTransportParameters");
            }
            SSLContext sslContext = createSSLContext(certMgr);
            return bindSecureServer(sslContext.getServerSocketFactory(), port, socketTimeout, config.requireClientAuth, host, config);
        } catch (Throwable t) {
            // rethrown unchanged although it is not declared
            throw rethrow(t);
        }
    }

    private static o.a.b.p.b bindSecureServer(SSLServerSocketFactory factory, int port, int socketTimeout, boolean needClientAuth, InetAddress host, final SslParameters config)
            throws o.a.b.p.f {
        SSLServerSocket sslServerSocket;
        try {
            // Backlog of 100 pending connections; a null host binds to all local addresses.
            sslServerSocket = (SSLServerSocket) factory.createServerSocket(port, 100, host);
            sslServerSocket.setEnabledProtocols(TLS_PROTOCOLS);
            sslServerSocket.setSoTimeout(socketTimeout);
            sslServerSocket.setNeedClientAuth(true);
            // enabledSuites is read only after filterSuites has been given the socket's default
            // suite list.
            config.filterSuites(sslServerSocket.getEnabledCipherSuites());
            if (config != null && config.enabledSuites != null) {
                sslServerSocket.setEnabledCipherSuites(config.enabledSuites);
            } else {
                Log2.logDebug("TransportUtil", "Attempting to call createServer (secure) without loading cipher suites");
            }
            return new o.a.b.p.b(sslServerSocket, socketTimeout);
        } catch (Exception e) {
            throw new o.a.b.p.f("Could not bind to port " + port, e);
        }
    }

    public static o.a.b.p.d connectSecureSocket(SSLSocketFactory socketFactory, String address, int port, int connectionTimeout, int sockettimeout)
            throws o.a.b.p.f {
        try {
            SSLSocket socket = (SSLSocket) socketFactory.createSocket();
            // Protocols set after connect still take effect because the TLS handshake starts only
            // on first I/O or an explicit startHandshake.
            socket.connect(new InetSocketAddress(address, port), connectionTimeout);
            socket.setEnabledProtocols(TLS_PROTOCOLS);
            socket.setSoTimeout(sockettimeout);
            return new o.a.b.p.d(socket, connectionTimeout);
        } catch (Exception ex) {
            Log2.logInfo("TransportUtil", "Could not connect to " + address + " on port " + port, ex);
            throw new o.a.b.p.f(ex);
        }
    }

    /**
     * External to internal: inet to mdns, cloud to tcomm, wfd to cds; bt and dial keep their
     * names; anything else, including null or empty, gives null.
     */
    public static String toInternalServiceName(final String name) {
        if (StringUtil.isNullOrEmpty(name)) {
            return null;
        } else if ("inet".equals(name)) {
            return "mdns";
        } else if ("cloud".equals(name)) {
            return "tcomm";
        } else if ("wfd".equals(name)) {
            return "cds";
        } else if ("bt".equals(name)) {
            return "bt";
        } else if ("dial".equals(name)) {
            return "dial";
        }
        return null;
    }

    public static List<String> toInternalServiceNames(final List<String> external) {
        if (external == null || external.isEmpty()) {
            return Collections.emptyList();
        }
        // Output has the input's size and order, with null for each unknown name: ["cloud", "x"]
        // gives ["tcomm", null]; empty input gives an immutable empty list.
        List<String> ret = new ArrayList<String>(external.size());
        for (String ext: external) {
            ret.add(toInternalServiceName(ext));
        }
        return ret;
    }

    /**
     * Both mdns and ssdp map to inet, so inet to mdns and back round-trips but ssdp does not come
     * back; wfd is accepted in either form.
     */
    public static String toExternalServiceName(final String name) {
        if (StringUtil.isNullOrEmpty(name)) {
            return null;
        } else if ("mdns".equals(name) || "ssdp".equals(name)) {
            return "inet";
        } else if ("tcomm".equals(name)) {
            return "cloud";
        } else if ("cds".equals(name)) {
            return "wfd";
        } else if ("bt".equals(name)) {
            return "bt";
        } else if ("wfd".equals(name)) {
            return "wfd";
        } else if ("dial".equals(name)) {
            return "dial";
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so nothing is checked at runtime; T is inferred as
        // RuntimeException at a call site without a throws clause, letting a checked exception
        // pass undeclared. The declared return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
