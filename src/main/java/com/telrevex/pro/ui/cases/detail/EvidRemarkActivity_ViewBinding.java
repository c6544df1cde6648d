/*
 * Links EvidRemarkActivity's two annotated fields to views in its layout and routes clicks on the
 * change button to the activity's onClick. Clicks go through a debouncing listener, which lets the
 * click handler run once for a rapid burst of taps. unbind clears the fields and the listener, and
 * a second call throws because target is already null.
 */
package com.telrevex.pro.ui.cases.detail;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class EvidRemarkActivity_ViewBinding implements Unbinder {
    private EvidRemarkActivity target;

    private View btnChangeView;

    @UiThread
    public EvidRemarkActivity_ViewBinding(EvidRemarkActivity target) {
        // Uses the window's decor view as the root in which the views are looked up.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidRemarkActivity_ViewBinding(final EvidRemarkActivity target, View source) {
        this.target = target;

        View view;
        target.mEtRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'mEtRemark'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnChange, "field 'mBtnChange' and method 'onClick'");
        target.mBtnChange = view;
        btnChangeView = view;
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
        EvidRemarkActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mEtRemark = null;
        target.mBtnChange = null;

        // Removing the listener lets the button stop holding a reference to the activity through
        // the click handler.
        btnChangeView.setOnClickListener(null);
        btnChangeView = null;
    }
}
