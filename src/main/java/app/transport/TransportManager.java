/*
 * Singleton that picks a channel for a device and service and opens a transport on it.
 * acquireTransport is the main path: for a non-local device it asks the registrar for
 * ConnectionInfo, falling back to the local device as router on failure; bridge services then get
 * a BridgeTransport over an internal channel, and the rest go through buildTransport.
 * buildTransport opens an internal or external TransportHandle and adds an auth token for remote
 * routes when needed, and selectTransport wraps plain transports in a HeaderTransport. Without a
 * route name, channel choice takes the first usable channel of a TreeSet, so TransportChannel's
 * compareTo sets the preference.
 */
package app.transport;

import app.util.ConnectionOptions;
import app.util.DeviceUtil;
import app.util.FlagUtils;
import app.util.Logger;
import app.util.ServiceConnector;
import app.util.ServiceUtil;
import app.util.StringUtil;
import discovery.rpc.AuthToken;
import discovery.rpc.ConnectionInfo;
import discovery.rpc.Device;
import discovery.rpc.DeviceService;
import discovery.rpc.FeatureFlags;
import discovery.rpc.RegistrarClient;
import discovery.rpc.Route;
import discovery.rpc.Service;
import discovery.rpc.ServiceId;
import discovery.rpc.ServiceRpcClient;
import discovery.rpc.TokenServiceClient;
import platform.PlatformManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class TransportManager {

  TransportManager() {
  }

  /**
   * Initialization-on-demand holder: INSTANCE is created when Holder is first used, at the first
   * getInstance call, with no explicit locking.
   */
  private static class Holder {
    private static final TransportManager INSTANCE = new TransportManager();

    public static TransportManager instance() {
      return INSTANCE;
    }
  }

  public static TransportManager getInstance() {
    return Holder.instance();
  }

  /**
   * Null or local devices and bridge services get an internal factory, any other device an
   * external one; the result is null when nothing fits. For a bridge service on a remote device
   * routeName is dropped, so the internal lookup falls back to the platform id.
   */
  public TransportChannel findChannel(Device device,
                                      Service service, String routeName, Set<String> excludeChannel) {
    boolean isInternal = device == null || isLocal(device);

    if (isInternal) {
      return pickInternalFactory(service, routeName, excludeChannel);
    }

    if (isBridgeService(service)) {
      return pickInternalFactory(service, null, excludeChannel);
    }

    return pickExternalChannel(device, routeName, excludeChannel);
  }

  /**
   * Returns the named channel only when the device has a route keyed by routeName, else null.
   * Unlike the fallback in pickExternalChannel, it does not check isConnected or excludeChannel.
   */
  ChannelFactory findExternalChannel(Device device, String routeName) {
    ChannelFactory extChan = null;

    if (!StringUtil.isNullOrEmpty(routeName) && hasRouteFor(device, routeName)) {
      Logger.logTrace("TTransportManager",
          "Getting external transport for channel:" + routeName);
      extChan = getChannelManager().getChannel(routeName);
    }
    return extChan;
  }

  /**
   * A non-empty routeName decides outright: if that route or channel is missing, no other channel
   * is tried. Without one, the first usable channel in listExternalChannels' sorted set is
   * returned, or null if that set is empty.
   */
  ChannelFactory pickExternalChannel(Device device, String routeName, Set<String> excludeChannel) {
    if (device == null) {
      return null;
    }

    if (!StringUtil.isNullOrEmpty(routeName)) {
      return findExternalChannel(device, routeName);
    }

    Iterator<ChannelFactory> iter = listExternalChannels(device, excludeChannel).iterator();
    if (iter.hasNext()) {
      return iter.next();
    }
    return null;
  }

  InternalChannelFactory getInternalFactory(Service service, String routeName) {
    PlatformManager platformManager = PlatformManager.peekInstance();
    // An empty or null routeName is replaced by the platform id before asking PlatformManager for
    // the service's channel.
    if (StringUtil.isNullOrEmpty(routeName)) {
      routeName = getPlatformId();
    }

    return platformManager.getRemoteChannel(service, routeName);
  }

  InternalChannelFactory pickInternalFactory(Service service,
                                                   String routeName,
                                                   Set<String> excludeChannel) {
    // The direct lookup is returned without checking isAvailable or excludeChannel; only the
    // fallback, the first element of listInternalChannels, is filtered.
    InternalChannelFactory targetChannel = getInternalFactory(service, routeName);
    if (targetChannel != null) {
      return targetChannel;
    }

    Iterator<InternalChannelFactory > iter = listInternalChannels(excludeChannel).iterator();
    if (iter.hasNext()) {
      return iter.next();
    }
    return null;
  }

  public InternalChannelFactory getInternalFactoryFor(String routeName) {
    PlatformManager platformManager = PlatformManager.peekInstance();
    // Unlike getInternalFactory, this passes no service and keeps routeName as given, even when it
    // is empty.
    return platformManager.getRemoteChannel(null, routeName);
  }

  public TransportHandle openExternalTransport(Device device,
                                               String routeName,
                                               int port,
                                               int timeout,
                                               boolean verifyTls,
                                               Set<String> excludeChannel) {
    String error;

    // Returns null after logging the reason when the device is null or has no routes, no channel
    // fits, or the device has no route under the chosen channel's name.
    if (device == null || device.getRouteCount() == 0) {
      error = "Unable to get external transport, device or routes is null";
    } else {
      ChannelFactory channel = pickExternalChannel(device, routeName, excludeChannel);
      if (channel == null) {
        error = "Unable to get external transport, channel factory is null";
      } else {
        o.a.b.p.e trans;
        String channelName;

        // Routes are keyed by channel name, so a channel is usable only if its getName() matches a
        // route key on the device.
        Route route = device.getRoutes().get(channel.getName());
        if (route == null) {
          error = "Unable to get external transport, route info null";
        } else {
          ConnectionConfig.Builder builder;
          // verifyTls selects transportFor with the platform SSL settings; otherwise newTransport
          // builds one with no policy. Negative port and timeout are clamped, so port -1 becomes 0
          // while 5000 stays 5000.
          if (verifyTls) {
            builder = new ConnectionConfig.Builder();
            builder.setEndpoint(route);
            builder.setPort(port < 0 ? 0 : port);
            builder.setTimeout(timeout < 0 ? 0 : timeout);
            builder.setPolicy(PlatformManager.peekInstance().getSslSettings());
            trans = channel.transportFor(builder.build());

            channelName = channel.getName();
            return new TransportHandle(trans, channelName);
          }

          builder = new ConnectionConfig.Builder();
          builder.setEndpoint(route);
          builder.setPort(port < 0 ? 0 : port);
          builder.setTimeout(timeout < 0 ? 0 : timeout);
          trans = channel.newTransport(builder.build());

          channelName = channel.getName();
          return new TransportHandle(trans, channelName);
        }
      }
    }

    Logger.logInfo("TTransportManager", error);
    return null;
  }

  public TransportHandle openInternalTransport(Service service,
                                               String routeName,
                                               int port, Set<String> excludeChannel) {
    // Returns null, logged, when no internal factory fits; service is dereferenced afterwards, so
    // it must not be null. Device-manager descriptors open a remote transport, other services a
    // plain one, and the port argument, with negatives clamped to 0, is passed as the TTL in
    // seconds.
    InternalChannelFactory channel =
        pickInternalFactory(service, routeName, excludeChannel);
    if (channel == null) {
      String error = "Unable to get internal transport, channel factory is null";
      Logger.logInfo("TTransportManager", error);
      return null;
    }

    boolean isRemoteManager =
        ServiceUtil.isDeviceManagerDescriptor(service.getDescriptor());
    if (isRemoteManager) {
      int ttlSeconds = port < 0 ? 0 : port;
      return new TransportHandle(channel.openRemoteTransport(
          service.getServiceName(), ttlSeconds), channel.getName());
    }

    int ttlSeconds = port < 0 ? 0 : port;
    return new TransportHandle(channel.openTransport(
        service.getServiceName(), ttlSeconds), channel.getName());
  }

  Set<ChannelFactory> listExternalChannels(Device device, Set<String> excludeChannel) {
    // Builds the sorted set of connected, non-excluded channels whose names match the device's
    // route ids; a null or route-less device gives an empty set. The TreeSet orders by compareTo
    // and keeps one of any channels that compare equal.
    Set<ChannelFactory> channels = new TreeSet<ChannelFactory>();
    if (device == null || device.getRouteCount() == 0) {
      return channels;
    }

    for (String routeId : device.getRoutes().keySet()) {
      // getChannel may return null for a route id; the trace still logs it and isUsableRoute drops
      // it.
      ChannelFactory channel = getChannelManager().getChannel(routeId);
      Logger.logTrace("TTransportManager",
          "Getting external transport for channel:" + routeId +
              ": Channel connected? :" + (channel == null ? false : channel.isConnected()) +
              ": ext channel :" + channel);

      if (isUsableRoute(device, channel, excludeChannel)) {
        channels.add(channel);
      }
    }

    return channels;
  }

  Set<InternalChannelFactory> listInternalChannels(Set<String> excludeChannel) {
    // Keeps available, non-excluded factories from PlatformManager's getExternalChannels, ordered
    // by compareTo for pickInternalFactory's fallback.
    Set<InternalChannelFactory> channels = new TreeSet<InternalChannelFactory>();
    for (InternalChannelFactory ec : getChannelManager().getExternalChannels()) {
      if (isUsableInternal(ec, excludeChannel)) {
        channels.add(ec);
      }
    }
    return channels;
  }

  /**
   * Builds an o.a.b.p.c for a service on the given channel, clamping a negative ttlSeconds to 0.
   * Device-manager descriptors use createTransport; other services use createRemoteTransport, and
   * bridge services are further wrapped in an AutoOpenTransport so its createTransport returns a
   * server-mode BridgeTransport.
   */
  public o.a.b.p.c wrapTransport(Service service, InternalChannelFactory channel, int ttlSeconds) {

    o.a.b.p.c tp;

    boolean remoteManager =
        ServiceUtil.isDeviceManagerDescriptor(service.descriptor);
    if (remoteManager) {
      int cttl = ttlSeconds < 0 ? 0 : ttlSeconds;
      tp = channel.createTransport(service.name, cttl);
    } else {
      int cttl = ttlSeconds < 0 ? 0 : ttlSeconds;
      tp = channel.createRemoteTransport(service.name, cttl);
      if (isBridgeService(service)) {
        tp = new AutoOpenTransport(tp);
      }
    }


    // WrappingTransport and NoAcceptServerTransport results, including AutoOpenTransport, are
    // returned as they are; any other is wrapped in a ManagedServerTransport with frame and
    // reauthorize requests enabled and the device-manager flag passed on.
    if (!(tp instanceof WrappingTransport) && !(tp instanceof NoAcceptServerTransport)) {
      boolean frameRequest = true, reauthorizeRequest = true;
      return new ManagedServerTransport(tp, frameRequest,
          remoteManager, reauthorizeRequest);
    } else {
      return tp;
    }
  }

  /**
   * Token for a route to the given device; delegates with byInternalRoute false.
   */
  protected static AuthToken getTransport(
      Device device,
      Service service) {
    return fetchTokenTransport(device, service, false);
  }

  private AuthToken resolveTransport(
      Device device,
      Service service,
      o.a.b.p.e transport) {
    // A token is requested when the transport lacks header auth support or the device requires
    // token exchange, else null is returned. Example: a header-auth transport to a device not
    // requiring exchange gets null with no auth call.
    boolean isHeaderAuthCapable = HeaderTransport.supportsAuth(transport);
    boolean needsTokenExchange = DeviceUtil.isTokenExchangeRequired(device);
    boolean useTokenExchange = !isHeaderAuthCapable || needsTokenExchange;

    AuthToken token = null;
    if (useTokenExchange) {
      token = getTransport(device, service);
    }
    Logger.logTrace("TTransportManager",
        "getTransport: transport " + (isHeaderAuthCapable ? "is" : "is not") +
            " auth supported; device " + (needsTokenExchange ? "requires" : "does NOT require") +
            " token exchange: " + transport);
    return token;
  }


  private static AuthToken fetchTokenTransport(
      Device device,
      Service service,
      boolean byInternalRoute) {
    AuthToken token = null;

    // Only non-callback services get a token; others return null with no connection made.
    // Otherwise it connects to the auth service on the local device, asks for an internal-route
    // token or one for the service and device, and disconnects in finally.
    boolean nonCallback = ServiceUtil.isNonCallbackService(service.serviceId);
    if (nonCallback) {
      Service authService = new Service();
      authService.name = "amzn.auth.in";

      authService.serviceId = ServiceId.AUTH.getValue();

      ServiceConnector tokenServiceConnector =
          new ServiceConnector<>(
              ServiceUtil.getLocalDevice(false), authService,
              new ServiceRpcClient.ClientFactory());
      try {
        TokenServiceClient authClient = (TokenServiceClient) tokenServiceConnector.connectDefault();
        if (byInternalRoute) {
          token = authClient.getTokenForInternalRoute(service);
        } else {
          token = authClient.getToken(service, device, false);
        }
        Logger.logTrace("TTransportManager",
            "Successfully gathered token: " + token);
      } catch (o.a.b.h_2 ex) {
        // sneakyThrow rethrows the wrapped o.a.b.p.f unchecked, so callers such as
        // resolveTransport see it without a throws clause.
        throw sneakyThrow(new o.a.b.p.f(ex));
      } finally {
        tokenServiceConnector.disconnect();
      }
    }

    return token;
  }

  /**
   * Token for the internal route; no device is involved.
   */
  protected static AuthToken getTokenTransport(Service service) {
    return fetchTokenTransport(null, service, true);
  }

  private HeaderTransport createRecord(
      TransportHandle handle,
      String flag,
      Service service,
      AuthToken token,
      String routeId,
      boolean autoSwitch,
      String transportName,
      int ttlSeconds,
      String routeName,
      String destCdsId,
      String destinationDeviceSerialNumber,
      String flagHex,
      String destinationDeviceUuid,
      String destinationDeviceType) {
    // The HeaderTransport constructor takes these values in a different order than this method's
    // parameters, so match positions when editing.
    return new HeaderTransport(handle.transport, flag, service, destCdsId, destinationDeviceSerialNumber,
        flagHex, token, handle.channelName, routeId, autoSwitch, transportName, ttlSeconds,
        routeName, destinationDeviceUuid, destinationDeviceType);
  }

  private String handleError(ConnectionOptions options) {
    // With null options the result is null, so buildTransport passes null flags on to
    // HeaderTransport.
    String flag = null;
    if (options != null) {
      // a non-null options object always ends in an exception here
      options.isRetryEnabled();
      throw null;
    }

    return flag;
  }

  // filter out channels that aren't available.
  private ArrayList<TransportChannel> filterAvailable(Collection<? extends TransportChannel> channels) {
    ArrayList<TransportChannel> real = new ArrayList<TransportChannel>(channels.size());

    // An empty input returns null rather than an empty list, which getExternalChannels and
    // getInternalChannels pass on; a non-empty input with nothing available yields an empty list.
    if (channels.size() > 0) {
      for (TransportChannel channel : channels) {
        if (channel.isAvailable()) {
          real.add(channel);
        }
      }
      return real;
    }

    return null;
  }

  private o.a.b.p.e createLocalTransport(Device device,
                                         Service service, int timeout, Set<String> excludeChannel) {
    o.a.b.p.e result = null;

    // Opens an internal transport with no route name and wraps it in a client-mode BridgeTransport
    // holding device, so its i() writes the device; null when no internal channel fits. timeout
    // goes in as the port, so it becomes the TTL.
    TransportHandle handle = openInternalTransport(service, null, timeout, excludeChannel);
    if (handle != null) {
      result = new BridgeTransport(handle.transport, device);
    }
    return result;
  }

  private o.a.b.p.e buildTransport(ConnectionInfo info,
                                   Service service, String routeName, String routeId,
                                   int timeout, int ttlSeconds, ConnectionOptions options, Set<String> excludeChannels) {
    // Local routers get an internal transport with no token or flags; remote routers get an
    // external transport, then flags and a token once a handle is open. Returns null when no
    // handle could be opened.
    Device routerDevice = info.getDevice();
    boolean internal = isLocal(routerDevice);
    TransportHandle handle = null;
    AuthToken token = null;
    String flags = null;
    boolean autoSwitch = false;
    String serviceName = null;

    if (internal) {
      Logger.logTrace("TTransportManager",
          String.format("Get transport for local device %s", service.getServiceName()));
      handle = openInternalTransport(service, routeName, timeout, excludeChannels);
    } else {
      Logger.logTrace("TTransportManager",
          String.format("Get transport for remote device %s", service.getServiceName()));
      autoSwitch = ServiceUtil.describeDescriptor(service.descriptor);
      // Arguments are positional: timeout fills the port parameter, ttlSeconds the timeout
      // parameter and autoSwitch the verifyTls flag.
      handle = openExternalTransport(routerDevice, routeName, timeout,
          ttlSeconds, autoSwitch, excludeChannels);
      if (handle != null) {
        flags = handleError(options);
        token = resolveTransport(routerDevice, service, handle.transport);
      }
    }
    if (handle == null) {
      return null;
    }

    // When the target device has a route under the handle's channel name, that channel's nameOf
    // turns it into the name later passed as routeName to HeaderTransport; otherwise it stays
    // null.
    ChannelFactory cf = getChannelManager().getChannel(handle.channelName);
    Device serverDevice = info.getTargetDevice();
    if (cf != null && serverDevice != null && serverDevice.getRouteCount() > 0
        && serverDevice.getRoutes().containsKey(handle.channelName)) {
      serviceName = cf.nameOf(serverDevice.getRoutes().get(handle.channelName));
    }

    // info.getPort() becomes the TTL and the target's flags are passed through String.valueOf.
    return selectTransport(handle, service, flags, token, routeId, autoSwitch,
        info.getTransportName(), info.getPort(), serviceName, serverDevice.getCdsId(),
        serverDevice.getSerialNumber(), String.valueOf(serverDevice.getFlags()),
        serverDevice.getDeviceUuid(), ServiceUtil.getDeviceType(serverDevice));
  }

  private static boolean isExcluded(TransportChannel channel, Set<String> excludeFactory) {
    // A null exclude set excludes nothing; matching is by channel name via contains.
    return (excludeFactory != null) && (excludeFactory.contains(channel.getName()));
  }

  private boolean isUsableInternal(InternalChannelFactory channel, Set<String> excludeFactory) {
    return channel != null &&
        channel.isAvailable() &&
        !isExcluded(channel, excludeFactory);
  }

  private boolean isPlainTransport(o.a.b.p.e trans) {
    // ForwardingConnection subclasses such as BridgeTransport, and CacheTransport instances, count
    // as already wrapped, so selectTransport returns them without a HeaderTransport.
    return !(trans instanceof ForwardingConnection) &&
        !(trans instanceof CacheTransport);
  }

  private boolean isUsableRoute(Device device, ChannelFactory channel, Set<String> excludeFactory) {
    // A channel qualifies only if it is non-null, connected, not excluded and named like a route
    // the device holds with a non-null value.
    return channel != null &&
        channel.isConnected() &&
        !isExcluded(channel, excludeFactory) &&
        hasRoute(device, channel);
  }

  private boolean hasRoute(Device device, ChannelFactory channel) {
    return channel != null &&
        device.getRoutes().get(channel.getName()) != null;
  }

  private boolean isLocal(Device device) {
    // Null counts as local, so callers treat a missing device as the local device.
    return device == null || ServiceUtil.isLocalDevice(device);
  }

  private boolean isBridgeService(Service service) {
    // Both the service's feature flags and its service-id flags must carry BRIDGE.
    boolean result = FlagUtils.hasFlag(service.getFeatureFlags(), FeatureFlags.BRIDGE) &&
        FlagUtils.hasFlag(service.getServiceIdFlags(), ServiceId.BRIDGE);
    return result;
  }

  private boolean hasRouteFor(Device device, String routeName) {
    return device != null &&
        device.getRouteCount() != 0 &&
        device.getRoutes().containsKey(routeName);
  }

  private String getPlatformId() {
    return PlatformManager.peekInstance().getPlatformId();
  }

  public o.a.b.p.e acquireTransport(Device device, Service service,
                                    String routeName, String routeId, int timeout,
                                    ConnectionOptions options, Set<String> excludeChannel) {

    // Main entry point: builds ConnectionInfo, then sends bridge services to createLocalTransport
    // and the rest to buildTransport. timeout is passed both as timeout and as TTL.
    Device actualDevice = device;
    ConnectionInfo info;
    // For a remote device the registrar is queried by CDS id and its connector is disconnected in
    // finally; on failure the local device becomes the router and the given device the target.
    if (device != null && !ServiceUtil.isLocalDevice(device)) {
      ServiceConnector<DeviceService, RegistrarClient> conn = null;
      try {
        conn = ServiceUtil.getDefaultRegistrarClient();
        info = conn.getClient().findDeviceInfo(device.getCdsId());
      } catch (o.a.b.h_2 ccex) {
        Logger.logInfo("TTransportManager",
            "Exception when trying to get ConnectionInfo from Registrar. Using the default device passed in. Exception :" + ccex.getMessage());
        // fall back to the local device with the given device as target
        info = new ConnectionInfo();
        info.setDevice(ServiceUtil.getLocalDevice(true));
        info.setTargetDevice(device);
      } finally {
        if (conn != null) conn.disconnect();
      }
      // actualDevice only feeds createLocalTransport, while buildTransport reads the router from
      // info. Example: with routeName r1, a registrar device whose routes include r1 is used,
      // while one lacking r1 keeps the caller's device and resets the target to it.
      Device serverDevice = info.getDevice();
      // use the registrar's device only if it has routes, including the requested one if any

      if (serverDevice != null && serverDevice.getRouteCount() != 0
          && (StringUtil.isNullOrEmpty(routeName) ||
          serverDevice.getRoutes().containsKey(routeName))) {
        actualDevice = serverDevice;
      } else {
        info.setTargetDevice(device);
      }

    } else {
      // device is null or local
      Device localDevice = ServiceUtil.getLocalDevice(true);
      info = new ConnectionInfo();
      info.setDevice(localDevice);
      // Targets the given device, or the local device when none is given.
      info.setTargetDevice(device != null ? device : localDevice);
    }

    // Bridge services return before the options check and token handling.
    if (isBridgeService(service)) {
      Logger.logTrace("TTransportManager",
          String.format("Get transport for bridge service %s", service.getServiceName()));
      return createLocalTransport(actualDevice, service, timeout, excludeChannel);
    }
    if (options != null) {
      // a non-null options object always ends in an exception here
      options.validate();
      throw null;
    }
    return buildTransport(info, service, routeName, routeId,
        timeout, timeout, options, excludeChannel);
  }

  o.a.b.p.e selectTransport(TransportHandle handle,
                                  Service service, String flags, AuthToken token, String routeId,
                                  boolean autoSwitch, String transportName, int ttlSeconds,
                                  String routeName, String destCdsId, String destinationDeviceSerialNumber,
                                  String flagHex,
                                  String destinationDeviceUuid,
                                  String destinationDeviceType) {
    o.a.b.p.e res;

    // Only plain transports are wrapped in a HeaderTransport with routing and auth data;
    // forwarding or cache transports are returned as they are and these arguments go unused.
    if (isPlainTransport(handle.transport)) {
      res = createRecord(handle, flags, service, token, routeId,
          autoSwitch, transportName, ttlSeconds,
          routeName, destCdsId, destinationDeviceSerialNumber,
          flagHex, destinationDeviceUuid,
          destinationDeviceType);
    } else {
      res = handle.transport;
    }
    return res;
  }

  public o.a.b.p.e createChannelTransport(String channelName, String routeAddress)
      throws o.a.b.p.f {

    // Resolves routeAddress to a Route through the named channel and creates a transport for it
    // with port and timeout 0, without calling i() on it, unlike connectChannel. A missing factory
    // or a null transport throws o.a.b.p.f naming the channel.
    PlatformManager channelManager = PlatformManager.peekInstance();
    ChannelFactory factory = channelManager.getChannel(channelName);
    if (factory == null) {
      throw new o.a.b.p.f("Could not find factory for channel :" + channelName);
    }

    Route route = factory.findRoute(routeAddress);
    Logger.logTrace("TTransportManager",
        "Route obtained from channel :" + channelName + " is :" + route);

    ConnectionConfig.Builder builder = new ConnectionConfig.Builder();
    builder.setEndpoint(route);
    builder.setPort(0);
    builder.setTimeout(0);
    o.a.b.p.e connectedTransport =
        factory.newTransport(builder.build());

    if (connectedTransport == null) {
      throw new o.a.b.p.f("Could not create transport for channel :" + channelName);
    }
    return connectedTransport;
  }

  public ChannelFactory[] getExternalChannels() {
    // Returns the available channels as an array, or null when PlatformManager reports none at
    // all; an empty array means channels exist but none is available.
    PlatformManager channelManager = PlatformManager.peekInstance();
    Collection<ChannelFactory> channels = channelManager.getChannels();
    ArrayList<TransportChannel> connectedChannels = filterAvailable(channels);
    if (connectedChannels == null) {
      return null;
    }
    ChannelFactory[] extChannels = new ChannelFactory[connectedChannels.size()];
    connectedChannels.toArray(extChannels);
    return extChannels;
  }

  public TransportHandle connectChannel(String channelName)
      throws o.a.b.p.f {

    // Creates a transport with no endpoint and port and timeout 0, calls its i(), then stores the
    // factory's description of it as the handle's connectionInfo. A missing factory, transport or
    // description throws o.a.b.p.f.
    PlatformManager channelManager = PlatformManager.peekInstance();
    ChannelFactory factory = channelManager.getChannel(channelName);
    if (factory == null) {
      throw new o.a.b.p.f("Could not find factory for channel :" + channelName);
    }

    ConnectionConfig.Builder builder = new ConnectionConfig.Builder();
    builder.setPort(0);
    builder.setTimeout(0);

    o.a.b.p.e connectedTransport = factory.newTransport(builder.build());
    if (connectedTransport == null) {
      throw new o.a.b.p.f("Could not create transport for channel :" + channelName);
    }

    connectedTransport.i();
    String connection = factory.describeTransport(connectedTransport);
    if (connection == null) {
      throw new o.a.b.p.f("Could not create connection info for channel :" + channelName);
    }

    return new TransportHandle(connectedTransport, channelName, connection);
  }

  public InternalChannelFactory[] getInternalChannels() {
    // Same as getExternalChannels but over PlatformManager's getExternalChannels collection of
    // internal factories, including the null result when it is empty.
    PlatformManager channelManager = PlatformManager.peekInstance();
    Collection<InternalChannelFactory> channels = channelManager.getExternalChannels();
    ArrayList<TransportChannel> connectedChannels = filterAvailable(channels);
    if (connectedChannels == null) {
      return null;
    }
    InternalChannelFactory[] extChannels = new InternalChannelFactory[connectedChannels.size()];
    connectedChannels.toArray(extChannels);
    return extChannels;
  }

  /**
   * Used by the lookup and list helpers and buildTransport; the public channel methods call
   * peekInstance directly.
   */
  PlatformManager getChannelManager() {
    return PlatformManager.peekInstance();
  }

  // Throws a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // At the call site T is inferred as RuntimeException, so the erased cast never fails and the
    // original exception propagates; the RuntimeException return type lets callers write throw
    // sneakyThrow(...).
    throw (T) thrown;
  }

  /**
   * Non-static inner class, so handles are created from TransportManager instance methods and each
   * holds a reference to its manager. The two-argument constructor leaves connectionInfo null;
   * connectChannel supplies it.
   */
  @Deprecated
  public class TransportHandle {
    public final o.a.b.p.e transport;
    public final String channelName;
    public final String connectionInfo;

    public TransportHandle(o.a.b.p.e transport, String channelName) {
      this(transport, channelName, null);
    }

    public TransportHandle(o.a.b.p.e transport, String channelName, String connection) {
      this.transport = transport;
      this.channelName = channelName;
      this.connectionInfo = connection;
    }
  }
}
