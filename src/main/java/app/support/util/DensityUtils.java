/*
 * One static conversion from dp to whole pixels using the display density.
 */
package app.support.util;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds, e.g. 3 dp at density 1.5: 4.5 + 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
