/*
 * Changes one cue's text before it is stored; SrtFormat applies it to each cue.
 */
package com.player.subtitles;

public interface SubtitleTextFilter {
    String filter(String text);
}
