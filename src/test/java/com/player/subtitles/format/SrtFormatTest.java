/*
 * Feeds SRT text through SrtFormat with an HtmlTagFilter and checks the map of cues it returns.
 */
package com.player.subtitles.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Map;

import com.player.subtitles.Cue;
import com.player.subtitles.HtmlTagFilter;

/** The SRT parser's rules: cue times, tags stripped, a malformed block skipped. */
public class SrtFormatTest {

    private static Map<Integer, Cue> parse(String srt) throws Exception {
        return new SrtFormat().parse(new BufferedReader(new StringReader(srt)), new HtmlTagFilter());
    }

    @Test
    public void cueTimesAreMillisecondsAndTagsAreStripped() throws Exception {
        // The leading byte-order mark is ignored. The start 01:02:03,456 is 3600000 + 120000 +
        // 3000 + 456 = 3723456 ms.
        Map<Integer, Cue> cues = parse("\uFEFF1\n01:02:03,456 --> 01:02:05,000\n<i>Hello</i> <b>there</b>\nsecond line\n\n");
        Cue cue = cues.get(1);
        assertEquals(3723456, cue.getStart());
        assertEquals(3725000, cue.getEnd());
        // Tags are removed, and the two text lines join with a line break.
        assertEquals("Hello there\nsecond line", cue.getText());
    }

    @Test
    public void aMalformedBlockIsSkippedAndTheNextIsNumberedOn() throws Exception {
        // The first block's start time lacks milliseconds and the third has a second arrow, so
        // only block 2 survives.
        Map<Integer, Cue> cues = parse("1\n00:00:01 --> 00:00:02,000\nbroken\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000\nkept\n\n"
                + "3\n00:00:05,000 --> 00:00:06,000 --> 00:00:07,000\nignored\n");
        assertEquals(1, cues.size());
        // Keys count kept cues, so SRT block 2 is stored under 1.
        assertEquals("kept", cues.get(1).getText());
        assertEquals(3000, cues.get(1).getStart());
    }
}
