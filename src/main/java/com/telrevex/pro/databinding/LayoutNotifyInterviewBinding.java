/*
 * Wraps the layout_notify_interview layout, a ConstraintLayout root with three TextViews and one
 * ImageView, in typed final fields. Callers either inflate the layout or bind a tree they already
 * have. bind looks the four children up in a fixed order and constructs the binding only if all
 * are found; otherwise it throws a NullPointerException naming the first gap.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;

/**
 * Instances come only from bind, so holding one means the four views were present when it was
 * built.
 */
public final class LayoutNotifyInterviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView closeTextView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView messageTitleView;

    @NonNull
    public final TextView titleTextView;

    /**
     * Private and unchecked: it relies on bind to pass only non-null views.
     */
    private LayoutNotifyInterviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView closeTextView, @NonNull ImageView iconView,
            @NonNull TextView messageTitleView, @NonNull TextView titleTextView) {
        this.rootView = rootView;
        this.closeTextView = closeTextView;
        this.iconView = iconView;
        this.messageTitleView = messageTitleView;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are not applied and the caller
     * gets a tree attached to nothing.
     */
    @NonNull
    public static LayoutNotifyInterviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNotifyInterviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached; attaching inside inflate would return the parent rather than
        // this layout's root and break the lookups in bind.
        View root = inflater.inflate(R.layout.layout_notify_interview, parent, false);
        // A null parent with attachToParent true fails here, since addView is called on parent
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNotifyInterviewBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after any break, it names the view that was missing.
        int id;
        missingId: {
            // closeTextView is checked first, so it is reported whenever it is absent, regardless
            // of what else is missing.
            id = R.id.closeTextView;
            TextView closeTextView = ViewBindings.findChildViewById(rootView, id);
            if (closeTextView == null) {
                break missingId;
            }

            id = R.id.iconView;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.messageTitleView;
            TextView messageTitleView = ViewBindings.findChildViewById(rootView, id);
            if (messageTitleView == null) {
                break missingId;
            }

            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // Built only after all four lookups returned non-null; the root must actually be a
            // ConstraintLayout, or the cast throws.
            return new LayoutNotifyInterviewBinding((ConstraintLayout) rootView, closeTextView,
                    iconView, messageTitleView, titleTextView);
        }
        // If messageTitleView is absent, closeTextView and iconView are found first, and the
        // message ends with the full resource name of R.id.messageTitleView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
