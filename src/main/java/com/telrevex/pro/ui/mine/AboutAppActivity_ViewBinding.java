/*
 * Binds AboutAppActivity's views in the ButterKnife style. It fills the two TextView fields from a
 * view tree and routes clicks on the update label to onClick through a debouncing listener. unbind
 * reverses both steps and may be called once per binding; a second call throws.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class AboutAppActivity_ViewBinding implements Unbinder {
    private AboutAppActivity target;
    private View updateView;

    @UiThread
    public AboutAppActivity_ViewBinding(AboutAppActivity target) {
        // Uses the window's decor view as the root, so the lookups search the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutAppActivity_ViewBinding(final AboutAppActivity target, View source) {
        this.target = target;

        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.about_agreement, "field 'tvAgreement'", TextView.class);
        // The lookup fails with an exception if the update view is missing. The view is kept in
        // updateView so unbind can detach its listener later.
        View view = Utils.findRequiredView(source, R.id.tvUpdate, "method 'onClick'");
        updateView = view;
        // DebouncingOnClickListener filters out rapid repeated clicks, so a double tap does not
        // start two upgrade checks.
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
        AboutAppActivity target = this.target;
        // target is cleared first, so a second unbind fails loudly instead of nulling the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;
        target.tvAgreement = null;

        updateView.setOnClickListener(null);
        updateView = null;
    }
}
