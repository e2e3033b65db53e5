/*
 * Reads and writes SRT subtitle text. parse skips an optional leading BOM and looks for "-->"
 * timing lines. For each one it converts both timestamps to milliseconds, gathers the following
 * non-empty lines as the cue text and applies the filter. The cues go into a TreeMap with keys
 * numbered from 1; the file's own cue numbers are ignored. write emits a BOM and then, for each
 * cue, its number, a timing line, its text and a blank line. The shared buffer is scratch space,
 * so one instance must not be used by two threads at once.
 */
package com.player.subtitles.format;

import android.text.TextUtils;

import com.player.subtitles.Cue;
import com.player.subtitles.SubtitleTextFilter;
import com.player.util.TimeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class SrtFormat implements SubtitleFormat {

    /**
     * Scratch buffer reused across cues and across calls; it is cleared before each use.
     */
    private StringBuilder buffer = new StringBuilder();

    /**
     * The trimmed string must be exactly 12 characters in the shape HH:MM:SS,mmm. Only digit
     * positions are read, and the separators are not checked. Example: "00:01:02,500" gives 0 +
     * 60000 + 2000 + 500 = 62500 ms. Non-digits throw NumberFormatException, which is an
     * IllegalArgumentException, so parse catches it.
     */
    private int parseTime(String time) {
        time = time.trim();
        if (time.length() != 12)
            throw new IllegalArgumentException("Wrong time length: " + time.length() + ", time: " + time);
        // 11:17:59,346
        // 00:00:38,000
        return (Integer.parseInt(time.substring(0, 2)) * 60 * 60 * 1000) +
                (Integer.parseInt(time.substring(3, 5)) * 60 * 1000) +
                (Integer.parseInt(time.substring(6, 8)) * 1000) +
                (Integer.parseInt(time.substring(9, 12)));
    }

    @Override
    public Map<Integer, Cue> parse(BufferedReader in, SubtitleTextFilter filter) throws IOException {
        // The mark allows one character of read-ahead, enough to reset after peeking at the BOM.
        in.mark(1);
        final int BOM = 65279;
        if (BOM != in.read()) {
            in.reset(); // wrong guess, we can reset.
        }

        String line;
        Map<Integer, Cue> cues = new TreeMap<Integer, Cue>();
        // Cue numbers start at 1
        int cycle = 1;
        while ((line = in.readLine()) != null) {
            if (line.contains("-->")) {
                // A line with more than one arrow splits into more than two parts and is skipped;
                // spaces around the arrow are removed later by parseTime's trim.
                String[] timestamps = line.split("-->");
                if (timestamps.length == 2) {
                    try {
                        Cue.Builder builder = new Cue.Builder();
                        builder.setStartTime(parseTime(timestamps[0]));
                        builder.setEndTime(parseTime(timestamps[1]));

                        buffer.setLength(0);
                        String str;
                        // Reads text lines until a blank line or the end of the stream, because
                        // isEmpty is true for null as well; multiple lines are joined with "\n".
                        while (!TextUtils.isEmpty(str = in.readLine())) {
                            if (buffer.length() > 0) buffer.append("\n");
                            buffer.append(str);
                        }

                        final String text;
                        if (filter != null)
                            text = filter.filter(buffer.toString());
                        else
                            text = buffer.toString();

                        builder.setText(text);

                        // cycle only advances when a cue succeeds, so the keys stay contiguous. A
                        // malformed timing line is logged and skipped, and its text lines are then
                        // passed over by the outer loop.
                        cues.put(cycle++, builder.build());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }// if
            }// if
        }// while
        return cues;
    }

    @Override
    public void write(BufferedWriter out, Map<Integer, Cue> cues) throws IOException {
        out.write(65279); // BOM
        // The map keys become the written cue numbers, and the map's iteration order sets the
        // output order.
        for (Integer key : cues.keySet()) {
            out.write(Integer.toString(key));
            out.newLine();
            // Write times
            buffer.setLength(0);
            // The pattern has a comma before a three-digit last field, which is the shape
            // parseTime reads back.
            buffer.append(TimeFormatter.format(cues.get(key).getStart(), "%02d:%02d:%02d,%03d"));
            buffer.append(" ");
            buffer.append("-->");
            buffer.append(" ");
            buffer.append(TimeFormatter.format(cues.get(key).getEnd(), "%02d:%02d:%02d,%03d"));

            out.write(buffer.toString());
            out.newLine();
            out.write(cues.get(key).getText());
            out.newLine();
            // The blank line ends each cue; parse's inner loop needs it to know where a cue's text
            // stops.
            out.newLine();
        }
    }
}
