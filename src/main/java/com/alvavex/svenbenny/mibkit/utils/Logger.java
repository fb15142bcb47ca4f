/*
 * Every method passes the message through String.valueOf, so a null message is logged as the text
 * "null" instead of failing. debugMode is not read by any method here.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.util.Log;

/**
 * Static log facade over android.util.Log.
 */
public final class Logger {

    /** Debug switch; nothing in the tree turns it on. */
    public static boolean debugMode = false;

    /**
     * Static use only.
     */
    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Writes at verbose level.
     */
    public static void log(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Same as the two-argument error.
     */
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Logs at error level, like the three-argument error.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
