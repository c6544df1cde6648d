/*
 * Static lookups: the find methods pass through to findViewById and give null for a missing id,
 * while the required variants delegate to ButterKnife's Utils, which fail with the given
 * description.
 */
package binder.internal;

import android.app.Activity;
import android.view.View;

import butterknife.internal.Utils;

/**
 * View lookups of the hand-written view bindings, on top of ButterKnife's own checks.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    public static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View find(View root, int id) {
        return root.findViewById(id);
    }

    /** The view with the id; fails naming the field ("who") when the layout lacks it. */
    public static View findRequiredView(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    /** As {@link #findRequiredView}, also checking the view's type. */
    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> type) {
        return Utils.findRequiredViewAsType(source, id, who, type);
    }
}
