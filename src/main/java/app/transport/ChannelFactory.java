/*
 * Contract for a channel that looks up and binds Route objects, maps transports to RouteKey
 * endpoints and descriptions, and builds transports from a ConnectionConfig. Naming, state and
 * start/stop come from TransportChannel.
 */
package app.transport;

import discovery.rpc.Route;
import platform.TlsSettings;

public interface ChannelFactory extends TransportChannel {

  void reset();

  Route findRoute(String name) throws o.a.b.p.f;

  Route bindRoute(String sourceHint, o.a.b.p.e transport);

  RouteKey resolveEndpoint(o.a.b.p.e transport) throws o.a.b.p.f;

  String nameOf(Route route);

  o.a.b.p.e transportFor(ConnectionConfig connectionConfig);

  void register(Object callbackOptions, TlsSettings policy);

  String describeTransport(o.a.b.p.e transport) throws o.a.b.p.f;

  o.a.b.p.e newTransport(ConnectionConfig connectionConfig);

  o.a.b.p.c getTransportFactory();

  void close();

  Route getRoute();

  o.a.b.p.c getDefaultTransport();

  boolean isConnected();

  /**
   * Pair of final strings returned by resolveEndpoint.
   */
  class RouteKey {
    public final String key;
    public final String value;

    public RouteKey(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }
}
