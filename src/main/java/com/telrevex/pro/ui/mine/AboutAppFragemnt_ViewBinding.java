package com.telrevex.pro.ui.mine;

import android.view.View;
import android.widget.TextView;

import b.b.i_2;
import b.b.w0;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.e_2;

import com.telrevex.pro.R;

/**
 * Binds AboutAppFragemnt's views and update click against the fragment's root view.
 */
public class AboutAppFragemnt_ViewBinding implements Unbinder {
    private AboutAppFragemnt target;
    private View updateView;

    @w0
    public AboutAppFragemnt_ViewBinding(final AboutAppFragemnt target, View source) {
        this.target = target;

        target.tvVersion = e_2.f(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.tvAgreement = e_2.f(source, R.id.about_agreement, "field 'tvAgreement'", TextView.class);
        // Stored so unbind can clear the click listener and drop the view reference.
        View view = e_2.e(source, R.id.tvUpdate, "method 'onClick'");
        updateView = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View p0) {
                target.onClick(p0);
            }
        });
    }


    @Override
    @i_2
    public void unbind() {
        AboutAppFragemnt target = this.target;
        // Guards against unbinding twice; target is nulled right after.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;
        target.tvAgreement = null;

        updateView.setOnClickListener(null);
        updateView = null;
    }
}
