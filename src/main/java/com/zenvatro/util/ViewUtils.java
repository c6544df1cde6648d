/*
 * Null-tolerant wrappers around common view calls, plus a press tint built from a touch listener
 * that applies the tint on finger-down and clears it on up or cancel.
 */
package com.zenvatro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * View lookups and small view-state helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // caller assigns the result, not here. A null root gives null.
        return root == null ? null : (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static void setVisibility(View view, int visibility) {
        // Null views and views already in the wanted state are skipped, so gone can be handed an
        // array that contains nulls.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void gone(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            setVisibility(view, View.GONE);
        }
    }

    public static void startActivity(Context context, Class<? extends Activity> target) {
        Intent intent = new Intent(context, target);
        // Outside an Activity context, the new activity needs FLAG_ACTIVITY_NEW_TASK to be
        // started.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Tints the view with the given colour while it is pressed: an ImageView's picture, otherwise
     * its background. Clicks still reach the view's own listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addClickColorFilter(View view, int color) {
        if (view == null) {
            return;
        }
        // Replaces any touch listener already set on the view. Returning false leaves the event to
        // the view's own handling, so clicks and long presses still fire.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    applyFilter(v, color, true);
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL clears the tint too, for example when a scrolling parent takes over the
                // gesture.
                case MotionEvent.ACTION_CANCEL:
                    applyFilter(v, color, false);
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    private static void applyFilter(View view, int color, boolean pressed) {
        // The ImageView's picture is preferred, then the background; a view with neither is dimmed
        // to 60% alpha instead.
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (drawable == null) {
            drawable = view.getBackground();
        }
        if (drawable == null) {
            view.setAlpha(pressed ? 0.6f : 1f);
            return;
        }
        if (pressed) {
            // mutate keeps the filter off other views that share this drawable's state; the
            // release then clears the same drawable.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable.clearColorFilter();
        }
        view.invalidate();
    }
}
