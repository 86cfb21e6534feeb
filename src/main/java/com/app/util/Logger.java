/*
 * Thin wrappers over android.util.Log at the info, debug, warn and error levels, each skipped when
 * debug is false. Aliases such as print, d and e forward to the named methods, and the
 * one-argument forms use LogTags.DEFAULT as the tag.
 */
package com.app.util;

import android.util.Log;

/**
 * 日志工具, writes through android.util.Log while the switch is on
 */
public class Logger {

    /**
     * 日志开关; enabled and debugEnabled are the same switch under the names other callers read
     */
    public static final boolean debug = true;
    /**
     * Both flags are copies of the constant debug, so changing debug switches all three together.
     */
    public static final boolean enabled = debug;
    public static final boolean debugEnabled = debug;

    public static void log(String msg) {
        log(LogTags.DEFAULT, msg);
    }

    /**
     * log and info both write at the INFO level, so either can be used.
     */
    public static void log(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        info(LogTags.DEFAULT, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    /**
     * warn takes no tag and always writes under the default tag.
     */
    public static void warn(String msg) {
        if (debug) {
            Log.w(LogTags.DEFAULT, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
