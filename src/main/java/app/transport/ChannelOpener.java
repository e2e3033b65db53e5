package app.transport;

import discovery.rpc.AuthResult;

/**
 * ChannelOpener represents an object which is able to open channels.
 */
public interface ChannelOpener {

  /**
   * Opens a channel.
   *
   * @param channelName the channel name
   * @param serviceId the service id
   * @param timeout the connection timeout
   * @return the result of opening the channel
   */
  AuthResult openChannel(String channelName, String serviceId, int timeout);


  /**
   * Reports whether this opener currently has a live connection.
   */
  boolean isConnected();
}
