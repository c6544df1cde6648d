/*
 * Forwards device queries and actions to other helpers with no logic of its own: the reported
 * device id comes from ParamInterceptor, keyboard hiding from CommonUtils and the overlay
 * permission check from AppUtils.
 */
package tools.util;

import android.app.Activity;
import android.content.Context;

import com.telrevex.http.ParamInterceptor;

import common.util.CommonUtils;
import jacky.utils.AppUtils;

/**
 * Device facts and device-level actions.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The device id the app reports to the server, see {@link ParamInterceptor#getImei()}. */
    public static String getImei() {
        return ParamInterceptor.getImei();
    }

    public static void hideKeyboard(Activity activity) {
        CommonUtils.hideKeyboard(activity);
    }

    public static boolean canDrawOverlays(Context context) {
        return AppUtils.canDrawOverlays(context);
    }
}
