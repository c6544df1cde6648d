/*
 * Connects ReviewProAccountActivity to its layout. It binds the state image, the content text and
 * the button, and routes button taps through a debounced listener to the activity's onClick.
 * unbind clears those fields and the listener and can succeed only once.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class ReviewProAccountActivity_ViewBinding implements Unbinder {
    private ReviewProAccountActivity target;

    private View viewBtn;

    @UiThread
    public ReviewProAccountActivity_ViewBinding(ReviewProAccountActivity target) {
        // Uses the decor view as the search root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReviewProAccountActivity_ViewBinding(final ReviewProAccountActivity target, View source) {
        this.target = target;

        View view;
        target.mReviewState = Utils.findRequiredViewAsType(source, R.id.reviewState, "field 'mReviewState'", ImageView.class);
        target.mReviewContent = Utils.findRequiredViewAsType(source, R.id.reviewContent, "field 'mReviewContent'", TextView.class);
        // The button is both a field and a click target: it is found untyped, cast for mBtn, and
        // kept as viewBtn so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.btn, "field 'mBtn' and method 'onClick'");
        target.mBtn = Utils.castView(view, R.id.btn, "field 'mBtn'", Button.class);
        viewBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ReviewProAccountActivity target = this.target;
        // The first call clears target, so a repeated unbind throws.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mReviewState = null;
        target.mReviewContent = null;
        target.mBtn = null;

        // Removing the listener drops its captured reference to the activity and stops later taps
        // from calling onClick.
        viewBtn.setOnClickListener(null);
        viewBtn = null;
    }
}
