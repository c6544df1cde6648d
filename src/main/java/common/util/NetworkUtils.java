/*
 * Forwards to AppUtils.getNetworkType and returns its connection code unchanged.
 */
package common.util;

import android.content.Context;

import jacky.utils.AppUtils;

/**
 * The current connection, see {@link AppUtils#getNetworkType(Context)}.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** 0 mobile, 1 wifi (ConnectivityManager types); -1 without a connection. */
    public static int getNetworkType(Context context) {
        return AppUtils.getNetworkType(context);
    }
}
