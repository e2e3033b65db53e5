/*
 * Base provider for Android that gives a PlatformManager what it needs: an initialized
 * AndroidPlatform, discovery explorers, transport factories, TLS settings and remote settings. A
 * subclass must call setup with the PlatformConfig before anything else, because getPlatform,
 * getSessions, loadTransport and the TLS config all read the stored config and Context. Optional
 * explorers are found by reflection, so when they are absent only mDNS discovery remains. Apart
 * from remoteSettings, each getter builds new objects on every call.
 */
package platform;

import android.content.Context;

import app.discovery.jmdns.MdnsExplorer;
import app.core.manager.PlatformCoreManager;
import i.a.a.core.manager.ServiceRegistry;
import app.security.ssl.SecurityManagerFactory;
import i.a.a.device.platform.inet.InetTransportFactory;
import app.discovery.DiscoveryListener;
import app.transport.CacheTransportFactory;
import app.transport.ChannelFactory;
import app.transport.InternalChannelFactory;
import app.transport.SslParameters;
import app.transport.memory.MemoryTransportFactory;
import app.transport.udp.UdpTransportFactory;
import app.util.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

public abstract class PlatformBase implements ServiceRegistry<AndroidPlatform> {

    protected Context context;
    private PlatformConfig config;

    private RemoteSettings remoteSettings;

    /**
     * Keyed by the explorer's own name, so two explorers reporting the same name leave only the
     * later one.
     */
    private void addService(Map<String, DiscoveryListener> providers, DiscoveryListener explorer) {
        providers.put(explorer.getName(), explorer);
    }

    @Override
    public Map<String, DiscoveryListener> getSessions() {
        Map<String, DiscoveryListener> services = new HashMap<String, DiscoveryListener>();
        // mDNS is always present. The two reflective lookups that follow may each add one more
        // entry.
        addService(services, new MdnsExplorer(context));

        // Class.forName and getConstructor throw rather than return null. A missing class, a
        // missing Context constructor or a failing constructor all end in the empty catch, and
        // that explorer is simply left out.
        try {
            Class<?> androidSsdpExplorerClass = Class
                    .forName("com.amazon.cymeren.core.android.explorers.ssdp.AndroidSsdpExplorer");
            if (androidSsdpExplorerClass != null) {
                Constructor<?> ssdpCtor = androidSsdpExplorerClass
                        .getConstructor(new Class[]{Context.class});
                if (ssdpCtor != null) {
                    addService(services, (DiscoveryListener) ssdpCtor.newInstance(new Object[]{context}));
                }
            }
        } catch (Exception ignore) {
        }
        try {
            Class<?> androidDialExplorerClass = Class
                    .forName("com.amazon.cymeren.core.android.explorers.ssdp.DialDeviceExplorer");
            if (androidDialExplorerClass != null) {
                Constructor<?> dialDeviceExplorerCtor = androidDialExplorerClass
                        .getConstructor(new Class[]{Context.class});
                if (dialDeviceExplorerCtor != null) {
                    addService(services, (DiscoveryListener) dialDeviceExplorerCtor
                            .newInstance(new Object[]{context}));
                }
            }
        } catch (Exception ignore) {
        }
        return services;
    }

    @Override
    public Map<String, ChannelFactory> getExternalChannels(AndroidPlatform platform) {
        // Both factories register with the same TlsSettings. The map can end up with zero, one or
        // two entries, depending on which registrations succeed.
        final TlsSettings policy = getSslSettings();
        ConcurrentHashMap<String, ChannelFactory> cf = new ConcurrentHashMap<String, ChannelFactory>();
        // The platform argument supplies the refresh policy, which is why this method takes the
        // AndroidPlatform that attach has just built.
        loadTransport(cf, new InetTransportFactory(platform.getRefreshPolicy()), policy);

        loadTransport(cf, new UdpTransportFactory(), policy);

        return cf;
    }

    protected void setup(final PlatformConfig config) {
        // Must run before the other methods, since they read config and context. It also creates
        // the single RemoteSettings instance that getRemoteSettings returns.
        this.config = config;
        this.context = config.context;
        remoteSettings = new GenericRemoteSettings();
    }

    /**
     * Registers before inserting, so only factories whose register call completed appear in the
     * map. Failures are logged at debug level and otherwise ignored.
     */
    protected void loadTransport(Map<String, ChannelFactory> cf, ChannelFactory factory, TlsSettings policy) {

        try {
            factory.register(context, policy);
            cf.put(factory.getName(), factory);
        } catch (Exception e) {
            Logger.logDebug("PlatformOptionsImpl", "Failed to load internal transport: " + factory + "message=" + e.getMessage());
        }

    }

    protected void addChannel(Map<String, InternalChannelFactory> internalChannels, InternalChannelFactory channel) {
        internalChannels.put(channel.getName(), channel);
    }

    @Override
    public AndroidPlatform getPlatform() {
        // Builds a new platform with default options each call and initializes it from the stored
        // config. PlatformManager.attach calls this once per manager.
        AndroidPlatform p = new AndroidPlatform();
        p.initialize(config);
        return p;
    }

    @Override
    public String getName() {
        return "memory";
    }

    @Override
    public Map<String, InternalChannelFactory> getInternalChannels() {
        // Both factories are keyed by their own names. These become the manager's externalChannels
        // map.
        ConcurrentHashMap<String, InternalChannelFactory> internalChannels = new ConcurrentHashMap<String, InternalChannelFactory>();
        addChannel(internalChannels, new CacheTransportFactory());
        Logger.logWarn("PlatformOptionsImpl", "Added memory channel as internal channel");
        addChannel(internalChannels, new MemoryTransportFactory());
        return internalChannels;
    }

    @Override
    public PlatformManager getManager() {
        // A new manager is built on each call. PlatformManager.initialize calls this exactly once
        // and keeps the result as the singleton.
        return new PlatformCoreManager();
    }

    @Override
    public TlsSettings getSslSettings() {
        // getConfig does its work on every call. It initializes the SecurityManagerFactory
        // singleton with the Context, then builds SslParameters with trust and keys loaded from a
        // BKS keystore using the default KeyManagerFactory algorithm, and narrows the cipher
        // suites to one.
        return new TlsSettings() {

            @Override
            public SslParameters getConfig() {
                Logger.logWarn("PlatformOptionsImpl", "GenericAndroidPlatformInit for " + context.getFilesDir().getAbsolutePath());
                SecurityManagerFactory.getInstance().init(context);

                SslParameters config = new SslParameters();
                String password = "password";
                config.initTrust(password);
                config.initKeys(password, KeyManagerFactory.getDefaultAlgorithm(), "BKS");
                config.filterSuites(new String[]{"TLS_RSA_WITH_AES_256_CBC_SHA"});
                return config;
            }

            @Override
            public KeyManager[] getKeyManagers() {
                // Both managers come from the SecurityManagerFactory singleton, the same one that
                // getConfig initializes with the Context.
                return SecurityManagerFactory.getInstance().getKeyManagers();
            }

            @Override
            public TrustManager[] getTrustManagers() {
                return SecurityManagerFactory.getInstance().getTrustManagers();
            }
        };
    }

    @Override
    public RemoteSettings getRemoteSettings() {
        return remoteSettings;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
