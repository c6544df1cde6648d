/*
 * Binds AboutAppFragemnt's views in the ButterKnife style. There is no window-based constructor,
 * so the caller must pass the fragment's inflated root as source. The binder fills two TextView
 * fields and sends debounced update clicks to onClick. unbind clears them once; a second call
 * throws.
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

public class AboutAppFragemnt_ViewBinding implements Unbinder {
    private AboutAppFragemnt target;
    private View updateView;

    @UiThread
    public AboutAppFragemnt_ViewBinding(final AboutAppFragemnt target, View source) {
        this.target = target;

        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.about_agreement, "field 'tvAgreement'", TextView.class);
        // The view is kept in updateView so unbind can remove the listener it is given below.
        View view = Utils.findRequiredView(source, R.id.tvUpdate, "method 'onClick'");
        updateView = view;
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
        AboutAppFragemnt target = this.target;
        // Clearing target first makes any second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;
        target.tvAgreement = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the view
        // no longer holds it.
        updateView.setOnClickListener(null);
        updateView = null;
    }
}
