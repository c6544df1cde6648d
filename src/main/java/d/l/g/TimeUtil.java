/*
 * Parses server time values as doubles so that exponent forms read, and formats millisecond
 * timestamps through TimeUtils. parseMillis truncates the double that parseNumber returns.
 */
package d.l.g;

import android.text.TextUtils;

import common.util.TimeUtils;

/**
 * Time values as the server sends them: numbers in text form, possibly in exponent notation.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    public static String formatTime(String pattern, long millis) {
        return TimeUtils.format(pattern, millis);
    }

    /** A millisecond timestamp sent as text (e.g. "1580400000000" or "1.5804E12"); 0 when unreadable. */
    public static long parseMillis(String text) {
        // Going through a double loses nothing for current millisecond timestamps, which stay far
        // below 2^53. For example, "1.5804E12" gives 1580400000000.
        return (long) parseNumber(text);
    }

    /** The number in the text; 0 when it is empty or not a number. */
    public static double parseNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
