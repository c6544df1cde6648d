/*
 * Static pass-throughs to TimeUtils.format: one uses its default layout and one takes the caller's
 * pattern.
 */
package com.toolkit.utils;

import common.util.TimeUtils;

/**
 * Formats epoch-millisecond timestamps.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** The timestamp as yyyy-MM-dd HH:mm:ss. */
    public static String format(long millis) {
        return TimeUtils.format(millis);
    }

    public static String format(String pattern, long millis) {
        return TimeUtils.format(pattern, millis);
    }
}
