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
 * Binds AboutAppActivity's views and its update click; unbind may be called only once.
 */
public class AboutAppActivity_ViewBinding implements Unbinder {
    private AboutAppActivity target;
    private View updateView;

    @w0
    public AboutAppActivity_ViewBinding(AboutAppActivity target) {
        // Uses the window's decor view as the lookup root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @w0
    public AboutAppActivity_ViewBinding(final AboutAppActivity target, View source) {
        this.target = target;

        target.tvVersion = e_2.f(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
        target.tvAgreement = e_2.f(source, R.id.about_agreement, "field 'tvAgreement'", TextView.class);
        // The update view is kept so its listener can be removed again in unbind.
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
        AboutAppActivity target = this.target;
        // A second unbind is treated as a programming error rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVersion = null;
        target.tvAgreement = null;

        updateView.setOnClickListener(null);
        updateView = null;
    }
}
