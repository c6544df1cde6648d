/*
 * Small helpers for the local evidence list: coordinate rounding delegated to CoordinateUtils and
 * a full-screen picture preview.
 */
package helper.util;

import android.app.Activity;

import com.telrevex.pro.ui.web.MediaActivity;

import java.io.File;

import common.util.ToastUtils;

/**
 * Helpers of the local evidence list.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /** A coordinate rounded to 6 decimals, see {@link CoordinateUtils#round}. */
    public static double round(double degrees) {
        return CoordinateUtils.round(degrees);
    }

    /** Shows the picture full screen in the app's picture viewer. */
    public static void previewImage(Activity activity, File file, String title) {
        // A null activity or a missing file shows a toast instead of opening the viewer.
        if (activity == null || file == null || !file.exists()) {
            ToastUtils.show("文件不存在");
            return;
        }
        MediaActivity.start(activity, file.getAbsolutePath());
    }
}
