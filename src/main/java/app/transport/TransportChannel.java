/*
 * Named, startable channel with availability and state, comparable for sorted sets.
 */
package app.transport;

public interface TransportChannel extends Comparable<TransportChannel> {
  String getName();
  ChannelOptions getState();
  void start();
  void stop();
  boolean isAvailable();
}
