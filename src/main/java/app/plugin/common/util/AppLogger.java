/*
 * Static wrappers that pass their values straight to Logger, except two that reshape them first:
 * logEvent puts a bracketed event name in front, and logPairs joins names and values into one
 * string.
 */
package app.plugin.common.util;

import com.zenvatro.log.Logger;

/**
 * Log entry points of the live plugins; every call goes to {@link Logger}.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void logDebug(Object... values) {
        Logger.debug(values);
    }

    public static void logInfo(Object... values) {
        Logger.info(values);
    }

    public static void logValues(Object... values) {
        Logger.logValues(values);
    }

    public static void logMessage(Object... values) {
        Logger.info(values);
    }

    /** An event name with its details. */
    public static void logEvent(String event, Object... details) {
        // An explicit null details array still logs the bracketed name alone; e.g.
        // logEvent("start", "a", 1) logs ["[start]", "a", 1].
        Object[] values = new Object[details == null ? 1 : details.length + 1];
        values[0] = "[" + event + "]";
        if (details != null) {
            System.arraycopy(details, 0, values, 1, details.length);
        }
        Logger.info(values);
    }

    /** Names and values given alternately, written as "name=value, name=value". */
    public static void logPairs(Object... namesAndValues) {
        StringBuilder sb = new StringBuilder();
        if (namesAndValues != null) {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(namesAndValues[i]);
                // With an odd count the last name is written without a value, e.g. ("id", 7, "ok")
                // gives "id=7, ok"; a null array logs an empty string.
                if (i + 1 < namesAndValues.length) {
                    sb.append('=').append(namesAndValues[i + 1]);
                }
            }
        }
        Logger.debug(sb.toString());
    }
}
