/*
 * Contract for a subtitle text format: parse reads a stream into cues keyed by number, optionally
 * passing each cue's text through a filter, and write turns such a map back into text.
 */
package com.player.subtitles.format;

import com.player.subtitles.Cue;
import com.player.subtitles.SubtitleException;
import com.player.subtitles.SubtitleTextFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

public interface SubtitleFormat {
    Map<Integer, Cue> parse(BufferedReader in, SubtitleTextFilter filter) throws SubtitleException, IOException;
    void write(BufferedWriter out, Map<Integer, Cue> cues) throws IOException;
}
