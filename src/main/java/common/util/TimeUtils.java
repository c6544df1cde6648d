/*
 * Formats and parses times with SimpleDateFormat in the Chinese locale, making a new formatter on
 * each call. Server timestamps may come in epoch seconds or milliseconds; small positive values
 * are scaled up by 1000. parse(String) tries a plain number first, then the full date-time
 * pattern, then a date-only pattern, and any failure yields 0, which callers must read as no time.
 * The duration helpers take seconds and clamp negatives to zero.
 */
package common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and parsing. Timestamps are epoch milliseconds unless a name says seconds;
 * parsing failures give 0.
 */
public final class TimeUtils {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Values below this are epoch seconds, above it epoch milliseconds (about the year 5138 in seconds). */
    private static final long SECONDS_LIMIT = 100_000_000_000L;

    private TimeUtils() {
    }

    // ------------------------------------------------------------------ dates

    /** The timestamp as yyyy-MM-dd HH:mm:ss. */
    public static String format(long millis) {
        return format(DATE_TIME, millis);
    }

    public static String format(String pattern, long millis) {
        // A new SimpleDateFormat per call means no instance is shared between threads, as the
        // class is not thread-safe. The device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return format(pattern, System.currentTimeMillis());
    }

    /** Reads yyyy-MM-dd HH:mm:ss (or a plain epoch number); 0 when the text is not a time. */
    public static long parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String value = text.trim();
        if (isNumber(value)) {
            // Numeric text goes through double, so a decimal such as 1500.9 is accepted: the
            // fraction is cut to 1500 seconds, which is scaled to 1500000 ms.
            return normalizeUnit((long) Double.parseDouble(value));
        }
        long time = parse(DATE_TIME, value);
        // A ten-character text fails the full pattern for lack of a time part, so yyyy-MM-dd is
        // tried too, giving midnight of that day in the device's time zone.
        if (time == 0 && value.length() == 10) {
            time = parse("yyyy-MM-dd", value);
        }
        return time;
    }

    public static long parse(String pattern, String text) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // DateFormat.parse reads from the start of the text and may ignore trailing
            // characters. An invalid pattern raises IllegalArgumentException, which also gives 0.
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
            return date == null ? 0 : date.getTime();
        } catch (ParseException | IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * A server timestamp in whole seconds of epoch time, given in milliseconds: a value sent in
     * seconds is scaled up and the millisecond part is dropped.
     */
    public static long normalize(long time) {
        long millis = normalizeUnit(time);
        // Example: 1234567 in seconds becomes 1234567000, while 100000001234 is already in
        // milliseconds and becomes 100000001000.
        return millis - millis % 1000;
    }

    private static long normalizeUnit(long time) {
        // Zero and negative values are never scaled, so a missing 0 stays 0.
        return time > 0 && time < SECONDS_LIMIT ? time * 1000 : time;
    }

    static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ durations in seconds

    /** Seconds as HH:mm:ss, e.g. 3725 gives 01:02:05. */
    public static String toHourMinuteSecond(long seconds) {
        long s = Math.max(0, seconds);
        // Hours are not capped at 24 or 99; 360000 seconds gives 100:00:00.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Seconds as mm:ss, e.g. 125 gives 02:05; minutes go on counting past 59. */
    public static String toMinuteSecond(long seconds) {
        long s = Math.max(0, seconds);
        // Hours are folded into the minutes, so 3725 gives 62:05.
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
