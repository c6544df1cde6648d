/*
 * Converts dp to pixels for the given context by delegating to DensityUtils.
 */
package common.util.view;

import android.content.Context;

import app.support.util.DensityUtils;

/**
 * Converts density-independent pixels to screen pixels, see {@link DensityUtils}.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
