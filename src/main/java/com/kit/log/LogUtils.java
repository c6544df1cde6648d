package com.kit.log;

import com.zenvatro.log.Logger;

/**
 * Log entry points of the kit; every call goes to {@link Logger} at the level its name says.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void verbose(Object... values) {
        Logger.verbose(values);
    }

    public static void debug(Object... values) {
        Logger.debug(values);
    }

    public static void log(Object... values) {
        Logger.log(values);
    }

    public static void print(Object... values) {
        Logger.log(values);
    }

    public static void info(Object... values) {
        Logger.info(values);
    }

    public static void warn(Object... values) {
        Logger.warn(values);
    }

    public static void error(Object... values) {
        Logger.error(values);
    }

    public static String getStackTraceString(Throwable throwable) {
        return Logger.getStackTraceString(throwable);
    }
}
