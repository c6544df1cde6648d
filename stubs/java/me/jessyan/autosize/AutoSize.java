// Stand-in for AndroidAutoSize: scales an activity's density so that the screen is as wide as the design width in dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CancelAdapt;

public final class AutoSize {
    private AutoSize() {
    }

    /** Rescales the activity (and the application) unless AutoSize is stopped or the activity opts out. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        if (AutoSizeConfig.getInstance().isStop() || activity instanceof CancelAdapt) {
            return;
        }
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        // Only the width of the system display is used here; AndroidAutoSize can also adapt on a
        // design height instead of the width.
        float density = (float) system.widthPixels / AutoSizeConfig.getInstance().getDesignWidthInDp(activity);
        if (density <= 0) {
            return;
        }
        apply(activity.getResources().getDisplayMetrics(), density, system);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, system);
    }

    /** Gives the activity back the system density. */
    public static void cancelAdapt(Activity activity) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        apply(activity.getResources().getDisplayMetrics(), system.density, system);
    }

    private static void apply(DisplayMetrics metrics, float density, DisplayMetrics system) {
        metrics.density = density;
        metrics.scaledDensity = density * (system.scaledDensity / system.density);
        metrics.densityDpi = (int) (density * 160);
    }
}
