/*
 * Judges whether the soft keyboard is open by comparing the window's visible frame with the root
 * view's height.
 */
package common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * The soft keyboard's state.
 */
public final class SoftInputUtils {

    private SoftInputUtils() {
    }

    /** Whether the keyboard covers part of the activity's window (more than a quarter of it). */
    public static boolean isShowing(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight();
        // Example: a root height of 2000 with a visible bottom of 1200 leaves a gap of 800, more
        // than 500, so the keyboard counts as shown. A bottom of 1900 leaves 100 (such as a
        // navigation bar), which does not.
        return height > 0 && height - visible.bottom > height / 4;
    }
}
