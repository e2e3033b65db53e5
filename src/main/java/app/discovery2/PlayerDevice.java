package app.discovery2;

import app.link.player.media.client.model.MediaInfo;
import app.link.player.media.client.model.PlayerStatus;
import app.link.player.media.client.model.PlayerStatusListener;
import app.link.player.media.client.model.SeekType;

import java.util.concurrent.Future;

/**
 * Remote player handle. Every remote operation returns a PlayerFuture and never blocks the caller;
 * failures surface from Future.get().
 */
public interface PlayerDevice {

    // User API ---------------------

    interface FutureCallback<T> {

        /**
         * Receives the completed future itself, so the callback must call get() to obtain the
         * result or the failure.
         */
        void onComplete(Future<T> future);
    }

    interface PlayerFuture<T> extends Future<T> {

        /**
         * If the future has already completed, the callback runs immediately on the calling
         * thread; otherwise it runs on the thread that completes the future.
         */
        void setCallback(FutureCallback<T> cb);
    }


    /**
     * Gets the user-readable name for this player device.
     *
     * @return The device name
     */
    String getName();

    /**
     * Get the ID of this player device. The ID uniquely identifies this
     * player device.
     *
     * @return The ID
     */
    String getId();

    /**
     * Add a status listener to this player device.
     *
     * @param listener The status listener to add.
     * @return A future to determine when the remote device has received and made the listener active.
     */
    PlayerFuture<Void> addStatusListener(PlayerStatusListener listener);

    /**
     * Removes a status listener currently added to this device
     *
     * @param listener The status listener to removed.
     * @return A future to determine when the remote device has no longer made the listener active.
     */
    PlayerFuture<Void> removeStatusListener(PlayerStatusListener listener);

    /**
     * Sets this device to play the content at a url.
     *
     * @param mediaLoc The media location of the content to play.
     * @param mediaType The media type of the media location.
     * @param autoPlay If set to true, this device will begin playing
     *                 as soon as the media content is buffered.
     * @param repeat If set to true, this device will repeat playback
     *               of the media content continuously.
     * @return A future that completes once the remote device has received the set URL request.
     */
    PlayerFuture<Void> setMediaUrl(String mediaLoc, String mediaType, boolean autoPlay, boolean repeat);


    /**
     * Gets the current media info for this player.
     *
     * @return The current media info
     */
    PlayerFuture<MediaInfo> getMediaInfo();

    /**
     * Gets the current status for this player.
     *
     * @return The current status
     */
    PlayerFuture<PlayerStatus> getStatus();

    /**
     * Gets the current playback position for media content in this player.
     *
     * @return The current position in milliseconds
     */
    PlayerFuture<Long> getPosition();

    /**
     * Gets the current playback duration for media content in this player.
     *
     * @return The duration in milliseconds
     */
    PlayerFuture<Long> getDuration();

    /**
     * Seeks to a new position in the media content.
     *
     * @param type The seek type
     * @param position The position
     * @return A future that completes when the remote system has received and handles the request.
     */
    PlayerFuture<Void> seek(SeekType type, long position);

    /**
     * Plays media content with this player.
     *
     * @return A future that completes when the remote system has received and handles the request.
     */
    PlayerFuture<Void> play();

    /**
     * Pauses media content with this player.
     *
     * @return A future that completes when the remote system has received and handles the request.
     */
    PlayerFuture<Void> pause();

    /**
     * Stops media content with this player.
     * @return A future that completes when the remote system has received and handles the request.
     */
    PlayerFuture<Void> stop();
}
