/*
 * Connects OnlyScanActivity's annotated fields and back-button handler to views from its layout.
 * The constructor looks up the views and assigns them, and unbind later reverses every assignment.
 */
package com.telrevex.pro.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.telrevex.zxing.ViewfinderView;

import jacky.widget.ScanView;

public class OnlyScanActivity_ViewBinding implements Unbinder {
    private OnlyScanActivity target;

    private View backView;

    @UiThread
    public OnlyScanActivity_ViewBinding(OnlyScanActivity target) {
        // Uses the window's decor view as the search root, so views are looked up in the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OnlyScanActivity_ViewBinding(final OnlyScanActivity target, View source) {
        this.target = target;

        // The findRequired calls throw if the id is missing or the view has the wrong type; the
        // quoted text names the field or method in that error.
        target.scanView = Utils.findRequiredViewAsType(source, R.id.scanView, "field 'scanView'", ScanView.class);
        target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.viewFinderView, "field 'viewfinderView'", ViewfinderView.class);
        backView = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OnlyScanActivity target = this.target;
        // Unbinding works only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scanView = null;
        target.viewfinderView = null;

        // Removes the listener so the back view no longer holds a reference to the activity.
        backView.setOnClickListener(null);
        backView = null;
    }
}
