package lib.logging.util;

import app.plugin.common.util.AppLogger;
import com.zenvatro.log.Logger;

/**
 * Log entry points of the Flutter screens; every call goes to {@link Logger}.
 */
public final class Log {

    private Log() {
    }

    public static void print(Object... values) {
        Logger.log(values);
    }

    /** Names and values given alternately, see {@link AppLogger#logPairs}. */
    public static void printPairs(Object... namesAndValues) {
        AppLogger.logPairs(namesAndValues);
    }
}
