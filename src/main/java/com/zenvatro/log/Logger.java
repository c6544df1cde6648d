/*
 * Every logging call goes through print, which joins the values into one text and finds a tag from
 * the first stack frame outside the facade classes. It writes the text to logcat at the chosen
 * priority, cut into pieces of at most MAX_CHUNK characters. The many method names are aliases
 * over five priorities. Only longD takes its own tag, and it always logs at debug level.
 */
package com.zenvatro.log;

import android.util.Log;

/**
 * App-wide logger. Every method takes any number of values, joins them with spaces and
 * writes them to logcat under the calling class's simple name; a Throwable among the values
 * is written with its stack trace.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Logger";
    /** logcat cuts one entry at about 4 KB, so long texts are written in pieces. */
    private static final int MAX_CHUNK = 3000;
    /** The app's other log classes hand their messages to this one; the tag names their caller. */
    private static final java.util.Set<String> FACADES = new java.util.HashSet<>(java.util.Arrays.asList(
            "com.zenvatro.log.Logger", "com.kit.log.LogUtils", "common.util.log.LogUtil",
            "app.plugin.common.util.AppLogger", "com.lib.log.AppLog", "lib.logging.util.Log",
            "com.zenvatro.util.OcrLogger"));

    private Logger() {
    }

    // ---- short names ----

    public static void v(Object... values) {
        print(Log.VERBOSE, values);
    }

    public static void d(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void i(Object... values) {
        print(Log.INFO, values);
    }

    public static void w(Object... values) {
        print(Log.WARN, values);
    }

    public static void e(Object... values) {
        print(Log.ERROR, values);
    }

    // ---- long names ----

    public static void trace(Object... values) {
        print(Log.VERBOSE, values);
    }

    public static void verbose(Object... values) {
        print(Log.VERBOSE, values);
    }

    public static void debug(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void log(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void info(Object... values) {
        print(Log.INFO, values);
    }

    public static void warn(Object... values) {
        print(Log.WARN, values);
    }

    public static void error(Object... values) {
        print(Log.ERROR, values);
    }

    public static void exception(Throwable throwable) {
        // The lone Throwable becomes a one-element values array, so join writes a newline and its
        // stack trace.
        print(Log.ERROR, throwable);
    }

    // ---- log* names ----

    public static void logDebug(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void logValue(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void logValues(Object... values) {
        print(Log.DEBUG, values);
    }

    public static void logInfo(Object... values) {
        print(Log.INFO, values);
    }

    public static void logError(Throwable throwable) {
        print(Log.ERROR, throwable);
    }

    public static void logException(Throwable throwable) {
        print(Log.ERROR, throwable);
    }

    public static void logSql(String sql) {
        // A null sql is written as "sql: null".
        print(Log.DEBUG, "sql:", sql);
    }

    /** Logs the time left and the time elapsed, both in seconds, as h:mm:ss. */
    public static void logTime(long remainSeconds, long elapsedSeconds) {
        print(Log.DEBUG, "remain", formatSeconds(remainSeconds), "elapsed", formatSeconds(elapsedSeconds));
    }

    /** Records a state check: the message with the checked condition, as a warning when it holds. */
    public static void check(String message, boolean condition) {
        // For example check("cache empty", true) writes "cache empty true" at warn level; with
        // false the same text goes to debug.
        print(condition ? Log.WARN : Log.DEBUG, message, condition);
    }

    /** Writes a text of any length under the given tag, split into pieces logcat keeps whole. */
    public static void longD(String tag, String message) {
        if (message == null) {
            Log.d(tag, "null");
            return;
        }
        int length = message.length();
        if (length <= MAX_CHUNK) {
            Log.d(tag, message);
            return;
        }
        // Example: a 7000-character message goes out as three entries, characters 0 to 2999, 3000
        // to 5999 and 6000 to 6999; a cut may fall mid-line or mid-word.
        for (int start = 0; start < length; start += MAX_CHUNK) {
            int end = Math.min(length, start + MAX_CHUNK);
            Log.d(tag, message.substring(start, end));
        }
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    // ---- internals ----

    private static void print(int priority, Object... values) {
        // The tag is found on every call by walking a fresh stack trace.
        String tag = callerTag();
        String text = join(values);
        if (text.length() <= MAX_CHUNK) {
            Log.println(priority, tag, text);
            return;
        }
        for (int start = 0; start < text.length(); start += MAX_CHUNK) {
            Log.println(priority, tag, text.substring(start, Math.min(text.length(), start + MAX_CHUNK)));
        }
    }

    static String join(Object... values) {
        // Only a null array reaches here, as with d((Object[]) null); a null element inside the
        // array is appended as "null".
        if (values == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (value instanceof Throwable) {
                // A Throwable starts on its own line so the stack trace is not glued to the
                // preceding value.
                sb.append('\n').append(Log.getStackTraceString((Throwable) value));
            } else {
                sb.append(value);
            }
        }
        return sb.toString();
    }

    private static String callerTag() {
        // The first frames are this method, print and the public method, all in FACADES, so the
        // loop stops at the caller's class.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            String name = element.getClassName();
            if (!FACADES.contains(name)) {
                int dot = name.lastIndexOf('.');
                // For example "com.app.Foo$Bar" gives "Foo", so nested and anonymous classes share
                // their outer class's tag; a '$' in first place is kept.
                String simple = dot >= 0 ? name.substring(dot + 1) : name;
                int inner = simple.indexOf('$');
                if (inner > 0) {
                    simple = simple.substring(0, inner);
                }
                // An empty simple name falls back to DEFAULT_TAG, as does a stack made only of
                // facade frames.
                return simple.isEmpty() ? DEFAULT_TAG : simple;
            }
        }
        return DEFAULT_TAG;
    }

    private static String formatSeconds(long seconds) {
        // Negative inputs print as 0:00:00; 3725 seconds gives 1:02:05, and hours are not capped,
        // so 90000 gives 25:00:00.
        long s = Math.max(0, seconds);
        return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }
}
