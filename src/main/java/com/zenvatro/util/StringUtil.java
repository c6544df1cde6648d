/*
 * Stateless helpers: millis to formatted text, and lenient text to a long.
 */
package com.zenvatro.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and number reading.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String formatMillisTime(String pattern, long millis) {
        // A new SimpleDateFormat is made on each call, since instances aren't thread-safe; the
        // fixed locale keeps the output the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The whole number in the text; 0 when it is empty or not a number. */
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                // Fallback for decimal text: "12.7" gives 12, truncated toward zero, and values
                // past the long range saturate at Long.MAX_VALUE or Long.MIN_VALUE.
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }
}
