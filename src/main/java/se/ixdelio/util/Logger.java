/*
 * Static logging helpers under one tag, skipped when the tag is null.
 */
package se.ixdelio.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logs under one tag; empty messages are dropped.
 */
public class Logger {

    private static String tag = "ixdelio";

    /**
     * Each method checks the tag and message the same way before forwarding to the matching
     * android.util.Log level.
     */
    public static void debug(String msg) {
        if (tag != null && !TextUtils.isEmpty(msg)) Log.d(tag, msg);
    }

    public static void debug(String msg, Throwable e) {
        if (tag != null && !TextUtils.isEmpty(msg)) Log.d(tag, msg, e);
    }

    public static void info(String msg) {
        if (tag != null && !TextUtils.isEmpty(msg)) Log.i(tag, msg);
    }

    public static void error(String msg) {
        if (tag != null && !TextUtils.isEmpty(msg)) Log.e(tag, msg);
    }

    public static void error(String msg, Throwable e) {
        if (tag != null && !TextUtils.isEmpty(msg)) Log.e(tag, msg, e);
    }

}
