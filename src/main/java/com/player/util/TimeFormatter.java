/*
 * Splits a millisecond count into clock fields for a format pattern.
 */
package com.player.util;

import java.util.Locale;

/**
 * Formats a time in milliseconds with a pattern that takes hours, minutes, seconds and
 * milliseconds in that order, e.g. "%02d:%02d:%02d,%03d" gives "00:01:02,500" for 62500.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long time, String pattern) {
        // Hours do not wrap at 24: 90061001 gives 25:01:01,001 with the usual pattern.
        return String.format(Locale.US, pattern, time / 3600000, time / 60000 % 60, time / 1000 % 60, time % 1000);
    }
}
