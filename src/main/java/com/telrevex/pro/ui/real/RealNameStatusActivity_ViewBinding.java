/*
 * Binds RealNameStatusActivity's hint view and button under a root view and sends debounced button
 * clicks to target.onClick. unbind clears both fields and the listener, and throws if it is called
 * a second time.
 */
package com.telrevex.pro.ui.real;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EmptyHintView;

public class RealNameStatusActivity_ViewBinding implements Unbinder {
    private RealNameStatusActivity target;

    /**
     * Holds the button view so unbind can remove its listener.
     */
    private View viewBtn;

    @UiThread
    public RealNameStatusActivity_ViewBinding(RealNameStatusActivity target) {
        // Looks up views under the window's decor view, so the layout must already be set when
        // this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RealNameStatusActivity_ViewBinding(final RealNameStatusActivity target, View source) {
        this.target = target;

        View view;
        target.mViewTips = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mViewTips'", EmptyHintView.class);
        // The button is found once and used both for the mBtn field and for the click listener.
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
        RealNameStatusActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTips = null;
        target.mBtn = null;

        viewBtn.setOnClickListener(null);
        viewBtn = null;
    }
}
