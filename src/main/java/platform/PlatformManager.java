/*
 * Holds one platform for the whole process. create loads a provider class by a fixed name through
 * reflection and asks it for the manager object. attach then pulls the platform, both channel maps
 * and a new event dispatcher from that provider. Service lookups try the platform first and the
 * provider second. start and stop share a static counter, so nested users start the platform once
 * and only the last stop shuts it down. Channel factories start after the platform and stop before
 * it.
 */
package platform;

import i.a.a.f.dispatch.EventDispatcher;
import discovery.rpc.Device;
import discovery.rpc.Service;
import app.transport.ChannelFactory;
import app.transport.InternalChannelFactory;
import app.util.Logger;
import app.util.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class to manage a platform instance. This handles boot, and loading new features.
 */
public class PlatformManager {
    /**
     * Set once by initialize. A second create fails while it is non-null.
     */
    protected static PlatformManager instance;

    /**
     * Static, so every start and stop in the process counts against the same total, whichever
     * instance is called.
     */
    protected static AtomicInteger startCount = new AtomicInteger();
    protected EventDispatcher eventDispatcher;
    protected PlatformInterface<? extends PlatformHost> platform;
    /**
     * Replaced in attach by the provider's getInternalChannels result. The initial empty map only
     * serves lookups made before attach.
     */
    protected Map<String, InternalChannelFactory> externalChannels = new ConcurrentHashMap<String, InternalChannelFactory>();
    /**
     * Replaced in attach by the provider's getExternalChannels result. getChannel, enableChannel
     * and disableChannel look up names here.
     */
    protected Map<String, ChannelFactory> channels = new ConcurrentHashMap<String, ChannelFactory>();
    /**
     * The provider that created this manager. It is the second place getService and hasService
     * look, and the source of the TLS and remote settings.
     */
    private PlatformProvider<? extends PlatformInterface<?>> fallbackProvider;

    /**
     * The loaded class must have a constructor taking a PlatformHost and must be a
     * PlatformProvider. Every reflection failure is rethrown as IllegalArgumentException carrying
     * the cause.
     */
    public static synchronized PlatformManager create(PlatformHost options) {
        PlatformProvider<PlatformInterface<PlatformHost>> provider = null;
        try {
            Class<?>[] p = new Class[]{PlatformHost.class};
            Constructor<?> c = Class.forName("i.a.a.f.s").getDeclaredConstructor(p);
            provider = (PlatformProvider<PlatformInterface<PlatformHost>>) c
                    .newInstance(new Object[]{options});
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        } catch (SecurityException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(
                    "Could not load default Cymeren SDK Implementation.", e);
        }
        return initialize(provider);
    }

    /**
     * Throws InvalidParameterException if an instance exists, so create succeeds once per process.
     * The manager is stored before attach, but peekInstance shares this class lock, so other
     * threads only see it after attach finishes.
     */
    private static synchronized PlatformManager initialize(
            PlatformProvider<? extends PlatformInterface<?>> provider) {
        if (instance != null) {
            throw new InvalidParameterException("Platform already initialized!!");
        }
        instance = provider.getManager();
        instance.attach(provider);
        return instance;
    }

    public static synchronized PlatformManager getInstance() {
        return peekInstance();
    }

    /**
     * Retrieve the existing instance. Returns null if one has not yet been created.
     *
     * @return The PlatformManager instance.
     */
    public static synchronized PlatformManager peekInstance() {
        return instance;
    }

    /**
     * Get a services of the desired class.
     *
     * @param <F>          - The desired service interface.
     * @param serviceClass - The desired service class.
     * @return The service instance.
     * @throws ServiceNotFoundException if no service of the desired class is available.
     */
    public synchronized <F extends PlatformService> F getService(Class<F> serviceClass) {
        // When both the platform and the provider support a class, the platform's object wins.
        // When neither does, ServiceNotFoundException is thrown instead of returning null.
        if (platform != null && platform.hasService(serviceClass)) {
            return platform.getService(serviceClass);
        } else if (fallbackProvider != null && fallbackProvider.supportsService(serviceClass)) {
            return fallbackProvider.getProviderService(serviceClass);
        } else {
            throw new ServiceNotFoundException();
        }
    }

    /**
     * Get the active device of this platform.
     *
     * @param refresh Refresh the local device or not.
     * @return The device which represents the current active device.
     */
    public Device getLocalDevice(boolean refresh) {
        return platform.getLocalDevice(refresh);
    }

    public ChannelFactory getChannel(String channelName) {
        // A null or empty name returns null without a lookup. An unknown name also returns null,
        // from the map.
        if (StringUtil.isNullOrEmpty(channelName)) {
            Logger.logDebug("PlatformManager", "Input channel id is null, can't query external channel");
            return null;
        }
        return channels.get(channelName);
    }

    public InternalChannelFactory getRemoteChannel(Service route, String clazz) {
        // Only clazz is used as the key, looked up in the map filled from getInternalChannels.
        return externalChannels.get(clazz);
    }

    public Collection<ChannelFactory> getChannels() {
        return channels.values();
    }

    protected <T extends PlatformInterface<?>> void attach(PlatformProvider<T> provider) {
        // The provider is stored before the platform is built, so fallback lookups work as soon as
        // the platform exists. getExternalChannels receives that new platform because the
        // transports take their refresh policy from it.
        fallbackProvider = provider;
        platform = provider.getPlatform();
        provider.isEnabled();
        eventDispatcher = new EventDispatcher();
        externalChannels = provider.getInternalChannels();
        channels = provider.getExternalChannels((T) platform);
    }

    /**
     * Check if the owner of the platform is local to this platform.
     *
     * @param service - The service to check.
     * @return True if the platform owner of the service is local, false otherwise.
     */
    public boolean isLocal(Device service) {
        return platform.isLocalDevice(service);
    }

    public Collection<InternalChannelFactory> getExternalChannels() {
        return externalChannels.values();
    }

    /**
     * Enable a channel explicitly
     */
    public void enableChannel(String channelId) {
        // A known channel is reset and its authorization event is dispatched. An unknown id is
        // only logged. The metric is recorded in both cases.
        ChannelFactory channel = channels.get(channelId);
        if (channel != null) {
            channel.reset();
            eventDispatcher.notifyAuthorized(channelId);
        } else {
            Logger.logDebug("PlatformManager",
                    "External channel not available :" + channelId);
        }
        Logger.recordMetric(null, null, Logger.LogHandler.MetricType.RECORD, 0.0);
    }

    public synchronized <F extends PlatformService> boolean hasService(Class<F> serviceClass) {
        // Same order as getService. It returns true whenever getService would return instead of
        // throwing.
        return (platform != null && platform.hasService(serviceClass))
                || (fallbackProvider != null && fallbackProvider.supportsService(serviceClass));
    }

    public String getPackageName() {
        return platform.getPackageName();
    }

    /**
     * Disable a channel explicitly
     */
    public void disableChannel(String channelId) {
        // Mirror of enableChannel: close, then a revoked event. An unknown id is only logged.
        ChannelFactory channel = channels.get(channelId);
        if (channel != null) {
            channel.close();
            eventDispatcher.notifyRevoked(channelId);
        } else {
            Logger.logDebug("PlatformManager",
                    "External channel not available :" + channelId);
        }
    }

    public String getPlatformId() {
        throw null;
    }

    public String getDeviceName() {
        return platform.getDeviceName();
    }

    public TlsSettings getSslSettings() {
        return fallbackProvider.getSslSettings();
    }

    public RemoteSettings getRemoteSettings() {
        return fallbackProvider.getRemoteSettings();
    }

    /**
     * Flush the event queue.
     */
    public void flushEvents() {
        this.eventDispatcher.notifyChanged();
    }

    /**
     * Start platform and all its subsystems.
     */
    public void start() throws o.a.b.h_2 {
        synchronized (this) {
            // Incremented under the instance lock. Only the call that reaches 1 runs startup:
            // reset, platform.start, the onPlatformStart hook, then the internal and external
            // channel factories. For example, two components calling start get counts 1 and 2, and
            // only the first starts anything.
            int count = startCount.incrementAndGet();
            Logger.logWarn("PlatformManager", "Starting platform manager, counter=" + count);
            if (count <= 1) {
                platform.reset();
                platform.start();
                onPlatformStart();
                for (InternalChannelFactory channel : externalChannels.values()) {
                    channel.start();
                }
                for (ChannelFactory channel : channels.values()) {
                    channel.start();
                }
            } else {
                Logger.logWarn("PlatformManager", "Platform has already started, and don't need to start it again: counter=" + count);
            }
        }
    }

    /**
     * Stop platform and all its subsystems.
     */
    public synchronized void stop() {
        Logger.recordMetric(null, null, Logger.LogHandler.MetricType.RECORD, 0.0);

        Logger.logWarn("PlatformManager", "Stopping platform manager");
        // Count 1 or more means others still hold the platform. Exactly 0 shuts down channels,
        // internal channels, then the platform, the reverse of start. Below 0 only logs. For
        // example, after two starts the first stop leaves 1 and returns, and the second reaches 0
        // and shuts down.
        int count = startCount.decrementAndGet();
        if (count >= 1) {
            Logger.logWarn("PlatformManager", "Other components are using the platform object, and don't stop platform now. counter=" + count);
        } else if (count >= 0) {
            for (ChannelFactory channel : channels.values()) {
                channel.stop();
            }
            for (InternalChannelFactory channel : externalChannels.values()) {
                channel.stop();
            }
            platform.stop();
            Logger.logWarn("PlatformManager", "Platform manager stopped");
        } else {
            Logger.logWarn("PlatformManager", "PlatformManager is already stopped, don't need to stop again");
        }
    }

    /**
     * Hook that start calls after platform.start and before any channel factory starts.
     */
    protected void onPlatformStart() {
        throw null;
    }
}
