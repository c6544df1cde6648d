/*
 * Binds ScanActivity's camera surface, viewfinder, capture button, tips layout and tips text under
 * a root view, and routes debounced capture-button clicks to target.onClick. unbind may run only
 * once: it nulls the five fields, removes the listener, and throws if called again.
 */
package com.telrevex.pro.ui.real;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.ViewfinderView;

public class ScanActivity_ViewBinding implements Unbinder {
    private ScanActivity target;

    /**
     * Kept so unbind detaches the listener from the same view it was attached to.
     */
    private View viewIvTakePic;

    @UiThread
    public ScanActivity_ViewBinding(ScanActivity target) {
        // Uses the decor view as the root, so ScanActivity must have set its content view first,
        // or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ScanActivity_ViewBinding(final ScanActivity target, View source) {
        this.target = target;

        View view;
        target.svCamera = Utils.findRequiredViewAsType(source, R.id.svCamera, "field 'svCamera'", SurfaceView.class);
        target.vfCamera = Utils.findRequiredViewAsType(source, R.id.vfCamera, "field 'vfCamera'", ViewfinderView.class);
        // The capture button is found once for both its field and its click binding. A missing id
        // fails here with a message naming both.
        view = Utils.findRequiredView(source, R.id.ivTakePic, "field 'ivTakePic' and method 'onClick'");
        target.ivTakePic = Utils.castView(view, R.id.ivTakePic, "field 'ivTakePic'", ImageView.class);
        viewIvTakePic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // layoutScanTips stays a plain View, since ScanActivity only reads and sets its layout
        // params.
        target.layoutScanTips = Utils.findRequiredView(source, R.id.layoutScanTips, "field 'layoutScanTips'");
        target.tvScanTips = Utils.findRequiredViewAsType(source, R.id.tvScanTips, "field 'tvScanTips'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScanActivity target = this.target;
        // A second unbind throws here, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.svCamera = null;
        target.vfCamera = null;
        target.ivTakePic = null;
        target.layoutScanTips = null;
        target.tvScanTips = null;

        viewIvTakePic.setOnClickListener(null);
        viewIvTakePic = null;
    }
}
