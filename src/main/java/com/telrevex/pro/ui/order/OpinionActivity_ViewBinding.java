/*
 * Binds OpinionActivity's save button and recycler view from its layout, and routes save clicks
 * through a debouncing listener to onClicks. unbind releases both fields and the listener.
 */
package com.telrevex.pro.ui.order;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class OpinionActivity_ViewBinding implements Unbinder {
    private OpinionActivity target;

    private View viewBtnSave;

    @UiThread
    public OpinionActivity_ViewBinding(OpinionActivity target) {
        // The activity form searches the window's decor view for the bound ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OpinionActivity_ViewBinding(final OpinionActivity target, View source) {
        this.target = target;

        View view;
        // The description string appears in the failure raised when the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClicks'");
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
        // The view is kept so unbind can detach its listener.
        viewBtnSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClicks(v);
            }
        });
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OpinionActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSave = null;
        target.mRecyclerView = null;

        // Detaching the listener drops the listener's hold on the activity.
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
    }
}
