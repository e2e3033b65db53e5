/*
 * Downloads from a URL, reads the response as a ZIP archive and hands the first entry whose name
 * ends in .srt, in any case, to the inherited load with SrtFormat. If no such entry exists, it
 * throws SubtitleException after closing the stream.
 */
package com.player.subtitles.loader;

import com.player.subtitles.SubtitleException;
import com.player.subtitles.format.SrtFormat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class UrlSubtitleLoader extends SubtitleLoader<URL> {

    public void load(URL source, File dest) throws SubtitleException, IOException, InterruptedException {
        URLConnection conn = source.openConnection();
        // Only the connect step is limited to 5 seconds; no read timeout is set.
        conn.setConnectTimeout(5000);
        conn.connect();
        // Thread.interrupted clears the interrupt flag as it checks it, so the flag is turned into
        // an InterruptedException here.
        if (Thread.interrupted()) {
            throw new InterruptedException("Subtitles loading was interrupted");
        }

        ZipEntry entry = null;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(conn.getInputStream()));
        boolean srt_found = false;
        // Entries are checked in archive order and non-.srt entries are skipped, so a later .srt
        // file is never read.
        while ((entry = in.getNextEntry()) != null) {
            final int dot = entry.getName().lastIndexOf('.') + 1;
            if ("srt".equals(entry.getName().substring(dot).toLowerCase())) {
                // Only the first .srt entry is used
                load(in, dest, new SrtFormat());
                srt_found = true;
                break;
            }
        }
        in.closeEntry();
        in.close();

        if (!srt_found) {
            throw new SubtitleException("Subtitles not loaded from: " + source);
        }
    }
}
