/*
 * Connects ForgetPswOtherForMultiActivity to its layout. It finds the RecyclerView and the back
 * button under a root view, assigns the field, and sends back-button clicks to the activity's
 * onClick. unbind undoes all of this and may run only once.
 */
package com.telrevex.pro.ui.login;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class ForgetPswOtherForMultiActivity_ViewBinding implements Unbinder {
    private ForgetPswOtherForMultiActivity target;
    private View viewBtnBack;

    @UiThread
    public ForgetPswOtherForMultiActivity_ViewBinding(ForgetPswOtherForMultiActivity forgetPswOtherForMultiActivity) {
        // With no explicit root, lookups search the whole window decor view, so the activity's
        // content view must already be set.
        this(forgetPswOtherForMultiActivity, forgetPswOtherForMultiActivity.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPswOtherForMultiActivity_ViewBinding(final ForgetPswOtherForMultiActivity forgetPswOtherForMultiActivity, View view) {
        this.target = forgetPswOtherForMultiActivity;
        forgetPswOtherForMultiActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // findRequiredView throws instead of returning null if the layout lacks btnBack. The
        // description string names the method for that error message.
        View backView = Utils.findRequiredView(view, R.id.btnBack, "method 'onClick'");
        this.viewBtnBack = backView;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on back reaches
        // onClick only once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                forgetPswOtherForMultiActivity.onClick(view);
            }
        });
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        ForgetPswOtherForMultiActivity forgetPswOtherForMultiActivity = this.target;
        // On a second call target is already null and the method throws. Clearing the listener
        // stops the view from keeping the activity referenced.
        if (forgetPswOtherForMultiActivity != null) {
            this.target = null;
            forgetPswOtherForMultiActivity.recyclerView = null;
            this.viewBtnBack.setOnClickListener(null);
            this.viewBtnBack = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
