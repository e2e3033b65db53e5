/*
 * Copies subtitles into a local file by parsing a source with a SubtitleFormat and writing the
 * parsed cues back out with that same format, with UTF-8 on both sides. Each subclass implements
 * the public load for its own source type, and the protected overload does the parse and write on
 * a stream.
 */
package com.player.subtitles.loader;

import com.player.subtitles.Cue;
import com.player.subtitles.SubtitleException;
import com.player.subtitles.format.SubtitleFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Loads subtitles from a source into a local file: the source is parsed with its format and the
 * cues are written to dest in the same format. The stream passed in is not closed here.
 */
public abstract class SubtitleLoader<T> {

    public abstract void load(T source, File dest) throws SubtitleException, IOException, InterruptedException;

    protected void load(InputStream in, File dest, SubtitleFormat format) throws SubtitleException, IOException {
        Map<Integer, Cue> cues = format.parse(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)), null);
        // Parsing finishes before dest is opened, so a parse failure leaves dest untouched, while
        // a successful parse truncates any existing file.
        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), StandardCharsets.UTF_8))) {
            format.write(out, cues);
        }
    }
}
