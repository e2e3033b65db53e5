/*
 * Receives each onStatusChanged call that StatusListenerProcessor decodes from the wire.
 */
package app.media.remote;

public interface StatusListener
{
    void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position);
}
