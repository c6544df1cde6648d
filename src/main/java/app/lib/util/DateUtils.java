/*
 * Thin front to TimeUtils for turning epoch milliseconds into text and back. The format methods
 * hand over the pattern and time, with 0 shown as an empty string. parse first settles which
 * argument is the pattern, then calls TimeUtils.parse with the pattern first.
 */
package app.lib.util;

import common.util.TimeUtils;

/**
 * Date formatting and parsing by pattern; times are epoch milliseconds.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The timestamp as yyyy-MM-dd HH:mm:ss; empty for 0, the time of a text that holds none (see TimeUtils.parse). */
    public static String format(long millis) {
        return millis == 0 ? "" : TimeUtils.format(millis);
    }

    public static String format(String pattern, long millis) {
        return TimeUtils.format(pattern, millis);
    }

    public static String now(String pattern) {
        return TimeUtils.formatNow(pattern);
    }

    /**
     * Parses a date text with a pattern; 0 when it does not match. Callers pass the two either
     * way round, so the argument without digits is taken as the pattern.
     */
    public static long parse(String first, String second) {
        // The arguments are swapped only when the first has a digit and the second has none, e.g.
        // parse("12:30", "HH:mm") becomes TimeUtils.parse("HH:mm", "12:30"). A null argument, or
        // two arguments that both have digits, go through in the given order.
        if (first != null && second != null && hasDigit(first) && !hasDigit(second)) {
            return TimeUtils.parse(second, first);
        }
        return TimeUtils.parse(first, second);
    }

    private static boolean hasDigit(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
