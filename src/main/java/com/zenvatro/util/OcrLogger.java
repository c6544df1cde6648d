/*
 * Level filter in front of Logger: every OCR log call checks one shared minimum level before
 * passing its values on.
 */
package com.zenvatro.util;

import android.util.Log;

import com.zenvatro.log.Logger;

/**
 * Log of the OCR camera. Only messages at or above the level set with {@link #setLogLevel}
 * (android.util.Log levels; all by default) are passed on to {@link Logger}.
 */
public final class OcrLogger {

    /**
     * Volatile so a level set on one thread is seen at once by logging calls on other threads.
     * Example: Log.WARN drops d and i and keeps w and e, and any level above Log.ERROR silences
     * all four.
     */
    private static volatile int minLevel = Log.VERBOSE;

    private OcrLogger() {
    }

    public static void setLogLevel(int level) {
        minLevel = level;
    }

    public static void d(Object... values) {
        if (minLevel <= Log.DEBUG) {
            Logger.d(values);
        }
    }

    public static void i(Object... values) {
        if (minLevel <= Log.INFO) {
            Logger.i(values);
        }
    }

    public static void w(Object... values) {
        if (minLevel <= Log.WARN) {
            Logger.w(values);
        }
    }

    public static void e(Object... values) {
        if (minLevel <= Log.ERROR) {
            Logger.e(values);
        }
    }
}
