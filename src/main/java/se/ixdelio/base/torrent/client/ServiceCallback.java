package se.ixdelio.base.torrent.client;

/**
 * Service connection callback
 */
public interface ServiceCallback {

    /**
     * Called when the service is connected
     */
    void onConnected();

    /**
     * Called when the service connection is lost
     */
    void onDisconnected();

}
