package platform;

import app.transport.ChannelFactory;
import app.transport.InternalChannelFactory;

import java.util.Map;

/**
 * Defines a generic interface implemented to provide platform-specific configuration, such as the channels
 * and services of a platform.
 */
public interface PlatformProvider<T extends PlatformInterface<?>> {

    /**
     * Check if a service is available in the platform.
     *
     * @param <F>          - The desired service interface.
     * @param serviceClass - The desired service class.
     * @return True if the service is available, false otherwise.
     */
    <F extends PlatformService> boolean supportsService(Class<F> serviceClass);

    /**
     * Get a services of the desired class.
     *
     * @param <F>          - The desired service interface.
     * @param serviceClass - The desired service class.
     * @return The service instance.
     */
    <F extends PlatformService> F getProviderService(Class<F> serviceClass);

    /**
     * Get Name of Platform.
     *
     * @return PlatformName.
     */
    String getName();

    /**
     * Get internal channels.
     *
     * @return Internal channels.
     */
    Map<String, InternalChannelFactory> getInternalChannels();

    /**
     * Create the PlatformManager to manage the lifetime of this platform.
     *
     * @return PlatformManager.
     */
    PlatformManager getManager();

    /**
     * Create the platform for this provide.
     *
     * @return Corresponding platform object.
     */
    T getPlatform();

    /**
     * Request the external channels for this platform.
     *
     * @param platform Platform for lookup
     * @return The channels backing this platform.
     */
    Map<String, ChannelFactory> getExternalChannels(T platform);

    /**
     * Retrieve the Security Settings to use for SSL negotiation
     *
     * @return Security Settings
     */
    TlsSettings getSslSettings();

    /**
     * Retrieve the access-point for managing remote settings.
     * @return RemoteSettings
     */
    RemoteSettings getRemoteSettings();

    /**
     * Check if this platform is actually enabled for use.
     *
     * @return True if this platform should be used, false otherwise.
     */
    boolean isEnabled();
}
