package lib.kit.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.support.util.DensityUtils;
import jacky.utils.PermissionUtils;

/**
 * Screen units and runtime permissions, see {@link DensityUtils} and {@link PermissionUtils}.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static boolean isGranted(String[] permissions, int[] grantResults) {
        return PermissionUtils.isGranted(permissions, grantResults);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        PermissionUtils.request(activity, requestCode, permissions);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        PermissionUtils.request(fragment, requestCode, permissions);
    }
}
