/*
 * Channel that builds transports from a service name and a TTL in seconds, with separate calls for
 * remote ones.
 */
package app.transport;

public interface InternalChannelFactory extends TransportChannel {
  o.a.b.p.c createTransport(String serviceName, int ttlSeconds);
  o.a.b.p.e openTransport(String serviceName, int ttlSeconds);
  o.a.b.p.c createRemoteTransport(String serviceName, int ttlSeconds);
  o.a.b.p.e openRemoteTransport(String serviceName, int ttlSeconds);
}
