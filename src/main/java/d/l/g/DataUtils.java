package d.l.g;

import android.text.TextUtils;

import common.util.TimeUtils;

/**
 * Reads numbers sent as text and formats timestamps; unreadable numbers give 0.
 */
public final class DataUtils {

    private DataUtils() {
    }

    /** The whole number in the text (a decimal or exponent form is cut to its whole part). */
    public static long toLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String value = text.trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return (long) toDouble(value);
        }
    }

    public static double toDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatTime(String pattern, long millis) {
        return TimeUtils.format(pattern, millis);
    }
}
