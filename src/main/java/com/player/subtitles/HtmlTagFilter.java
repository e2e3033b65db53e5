/*
 * Removes every angle-bracket tag from cue text and keeps the text around it.
 */
package com.player.subtitles;

public class HtmlTagFilter implements SubtitleTextFilter {

    @Override
    public String filter(String text) {
        // Each match runs from a "<" to the next ">", so "<i>Hi</i>" becomes "Hi"; a "<" with no
        // closing ">" is left in place.
        return text.replaceAll("<[^>]*>", "");
    }
}
