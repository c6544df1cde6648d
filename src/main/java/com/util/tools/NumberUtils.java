/*
 * Parses trimmed text as an int, falling back to a decimal parse.
 */
package com.util.tools;

import android.text.TextUtils;

/**
 * Reads whole numbers from text; unreadable text gives 0.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                // Example: "12.9" fails as an int, parses as 12.9 and is truncated to 12; "1e10"
                // clamps to Integer.MAX_VALUE; "abc" gives 0.
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
    }
}
