package com.lib.log;

import com.zenvatro.log.Logger;

/**
 * Log entry points; every call goes to {@link Logger} at the level its name says.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void debug(Object... values) {
        Logger.debug(values);
    }

    public static void log(Object... values) {
        Logger.log(values);
    }

    public static void info(Object... values) {
        Logger.info(values);
    }
}
