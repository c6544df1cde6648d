/*
 * Sets up an Activity's window before it draws so that routing screens appear without a title,
 * background or transition.
 */
package common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Screen set-up helpers.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Makes a routing screen that shows no content invisible: no title, a transparent window and
     * no open animation. Call before super.onCreate.
     */
    public static void prepare(Activity activity) {
        if (activity == null) {
            return;
        }
        // requestWindowFeature must run before any content is set; after that the platform throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Zero for both animation resources turns off the enter and exit animations.
        activity.overridePendingTransition(0, 0);
    }
}
