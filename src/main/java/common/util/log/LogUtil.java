/*
 * Keeps the app's logging entry points in one place, each forwarding its varargs unchanged to
 * Logger.
 */
package common.util.log;

import com.zenvatro.log.Logger;

/**
 * Log entry points; every call goes to {@link Logger} at the level its name says.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void debug(Object... values) {
        Logger.debug(values);
    }

    public static void log(Object... values) {
        Logger.log(values);
    }

    public static void logValue(Object... values) {
        Logger.logValue(values);
    }

    public static void print(Object... values) {
        // print is routed to Logger.log, so it logs at the same level as log.
        Logger.log(values);
    }

    public static void info(Object... values) {
        Logger.info(values);
    }

    public static void error(Object... values) {
        Logger.error(values);
    }
}
