/*
 * Checked exception for subtitle loading or parsing failures, carrying a message.
 */
package com.player.subtitles;

public class SubtitleException extends Exception {

    public SubtitleException(String message) {
        super(message);
    }
}
