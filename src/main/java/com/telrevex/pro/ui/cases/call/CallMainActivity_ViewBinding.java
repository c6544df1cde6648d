/*
 * Binds CallMainActivity's views by looking up the key button, frame and contacts button in the
 * decor view. The first two are stored in the activity's fields, and clicks on both buttons go to
 * the activity's onClick through ButterKnife's debouncing listener. unbind undoes this once.
 */
package com.telrevex.pro.ui.cases.call;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class CallMainActivity_ViewBinding implements Unbinder {
    private CallMainActivity activity;

    private View keyBtnView;
    private View addressBtnView;

    @UiThread
    public CallMainActivity_ViewBinding(CallMainActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CallMainActivity_ViewBinding(final CallMainActivity out, View decorView) {
        activity = out;
        // findRequiredView fails if the id is absent, naming the field and method in its message.
        // castView requires a RadioButton.
        View key = Utils.findRequiredView(decorView, R.id.key_btn, "field 'mKeyBtn' and method 'onClick'");
        out.mKeyBtn = Utils.castView(key, R.id.key_btn, "field 'mKeyBtn'", RadioButton.class);
        keyBtnView = key;
        key.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                out.onClick(v);
            }
        });
        out.mFrame = Utils.findRequiredView(decorView, R.id.frame, "field 'mFrame'");

        View btn = Utils.findRequiredView(decorView, R.id.address_btn, "method 'onClick'");
        addressBtnView = btn;
        btn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                out.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CallMainActivity target = activity;
        // activity doubles as the bound flag, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;

        target.mKeyBtn = null;
        target.mFrame = null;

        // Clearing the listeners drops their captured reference to the activity.
        keyBtnView.setOnClickListener(null);
        keyBtnView = null;
        addressBtnView.setOnClickListener(null);
        addressBtnView = null;
    }
}
