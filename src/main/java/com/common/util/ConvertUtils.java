/*
 * Thin static wrappers over TimeUtils and DataUtils.
 */
package com.common.util;

import common.util.TimeUtils;
import d.l.g.DataUtils;

/**
 * Conversions of numbers and times to and from text.
 */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static String formatDate(String pattern, long millis) {
        return TimeUtils.format(pattern, millis);
    }

    /** The whole number in the text; 0 when it is empty or not a number. */
    public static int toInt(String text) {
        // The long is narrowed to int, so 2147483648 becomes -2147483648.
        return (int) DataUtils.toLong(text);
    }
}
