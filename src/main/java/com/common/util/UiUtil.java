/*
 * Static helpers for changing visibility and for starting an activity for a result.
 */
package com.common.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Screen helpers.
 */
public final class UiUtil {

    private UiUtil() {
    }

    public static void setVisibility(View view, int visibility) {
        // A null view is ignored, and an unchanged value is not set again.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void startForResult(Activity activity, Class<? extends Activity> target, int requestCode) {
        // Uses an explicit Intent with no extras.
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }
}
