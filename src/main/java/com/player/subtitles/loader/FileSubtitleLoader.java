/*
 * Loads a local .srt file into dest through the inherited load(stream, dest, format) with
 * SrtFormat, and rejects any other extension.
 */
package com.player.subtitles.loader;

import com.player.subtitles.SubtitleException;
import com.player.subtitles.format.SrtFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileSubtitleLoader extends SubtitleLoader<File> {

    public void load(File source, File dest) throws SubtitleException, IOException, InterruptedException {
        // The text after the last dot is compared case-insensitively, so "/a/b.SRT" is accepted. A
        // path with no dot gives 0 here, and the whole path is compared, so it is rejected.
        int dot = source.getAbsolutePath().lastIndexOf('.') + 1;
        if (!"srt".equals(source.getAbsolutePath().substring(dot).toLowerCase())) {
            throw new SubtitleException("Not supported subtitles file: " + source.getAbsolutePath());
        }

        InputStream is = new FileInputStream(source);
        load(is, dest, new SrtFormat());
        is.close();
    }
}
