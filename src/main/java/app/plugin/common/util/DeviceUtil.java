/*
 * Static helpers that hand network type lookups to AppUtils and pick a TimeUtils duration format
 * by length.
 */
package app.plugin.common.util;

import android.content.Context;

import common.util.TimeUtils;
import jacky.utils.AppUtils;

/**
 * Device facts for the live plugins.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** 0 mobile, 1 wifi (ConnectivityManager types); -1 without a connection. */
    public static int getNetType(Context context) {
        return AppUtils.getNetworkType(context);
    }

    /** Seconds as mm:ss under an hour, e.g. 125 gives 02:05; as HH:mm:ss from an hour on. */
    public static String formatSeconds(long seconds) {
        // 3599 is the last value shown as mm:ss; 3600 and above switch to the hour form.
        return seconds < 3600 ? TimeUtils.toMinuteSecond(seconds) : TimeUtils.toHourMinuteSecond(seconds);
    }
}
