/*
 * Writes cues as WebVTT text: a BOM and a "WEBVTT" header followed by a blank line, then for each
 * cue a timing line, its text and a blank line. Unlike SrtFormat, it writes no cue number lines,
 * and a period comes before the milliseconds.
 */
package com.player.subtitles.format;

import com.player.subtitles.Cue;
import com.player.subtitles.SubtitleException;
import com.player.subtitles.SubtitleTextFilter;
import com.player.util.TimeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;

public class VttFormat implements SubtitleFormat {

    /**
     * Scratch buffer for building timing lines; it is cleared for each cue, so an instance must
     * not be used by two threads at once.
     */
    private StringBuilder buffer = new StringBuilder();

    @Override
    public Map<Integer, Cue> parse(BufferedReader in, SubtitleTextFilter filter) throws SubtitleException {
        throw new SubtitleException("VTT parse not implemented");
    }

    @Override
    public void write(BufferedWriter out, Map<Integer, Cue> cues) throws IOException {
        out.write(65279); // BOM
        out.write("WEBVTT");
        out.newLine();
        out.newLine();
        // Only the cue values are written; the map's iteration order sets the output order.
        for (Integer key : cues.keySet()) {
            // Write times
            buffer.setLength(0);
            buffer.append(TimeFormatter.format(cues.get(key).getStart(), "%02d:%02d:%02d.%03d"));
            buffer.append(" ");
            buffer.append("-->");
            buffer.append(" ");
            buffer.append(TimeFormatter.format(cues.get(key).getEnd(), "%02d:%02d:%02d.%03d"));

            out.write(buffer.toString());
            out.newLine();
            out.write(cues.get(key).getText());
            out.newLine();
            out.newLine();
        }
    }
}
