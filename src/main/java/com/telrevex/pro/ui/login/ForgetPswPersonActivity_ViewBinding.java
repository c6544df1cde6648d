/*
 * Connects ForgetPswPersonActivity to its views. It finds the phone and SMS-code inputs, the
 * send-code and submit buttons, and the captcha view under a root view, and assigns them to the
 * activity's fields. Clicks on both buttons go to the activity's single onClick, which tells them
 * apart by view id. unbind clears every field and listener and throws if called twice.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

public class ForgetPswPersonActivity_ViewBinding implements Unbinder {
    private ForgetPswPersonActivity target;
    private View viewBtnCode;
    private View viewBtnForgetPsw;

    @UiThread
    public ForgetPswPersonActivity_ViewBinding(ForgetPswPersonActivity forgetPswPersonActivity) {
        // The single-argument form searches the whole window decor view, so the activity's content
        // view must already be set when binding happens.
        this(forgetPswPersonActivity, forgetPswPersonActivity.getWindow().getDecorView());
    }

    @UiThread
    public ForgetPswPersonActivity_ViewBinding(final ForgetPswPersonActivity forgetPswPersonActivity, View view) {
        this.target = forgetPswPersonActivity;
        // findRequiredViewAsType throws, naming the field from the description string, if the id
        // is missing or the view has a different class.
        forgetPswPersonActivity.etPhone = Utils.findRequiredViewAsType(view, R.id.etPhone, "field 'etPhone'", EditTextClear.class);
        forgetPswPersonActivity.etCode = Utils.findRequiredViewAsType(view, R.id.etCode, "field 'etCode'", EditText.class);
        // Looked up untyped first, because the same view is needed for two jobs: the typed field
        // and the click listener.
        View codeButton = Utils.findRequiredView(view, R.id.btnCode, "field 'btnCode' and method 'onClick'");
        // castView checks that the view really is a CountdownButton. A layout that uses another
        // class fails here with the field name in the error.
        forgetPswPersonActivity.btnCode = Utils.castView(codeButton, R.id.btnCode, "field 'btnCode'", CountdownButton.class);
        this.viewBtnCode = codeButton;
        // Both buttons forward to the same onClick. The debouncing listener drops rapid repeat
        // taps, which would otherwise send duplicate requests before the button is disabled.
        codeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                forgetPswPersonActivity.onClick(view);
            }
        });
        View forgetPswButton = Utils.findRequiredView(view, R.id.btnForgetPsw, "field 'btnForgetPsw' and method 'onClick'");
        forgetPswPersonActivity.btnForgetPsw = Utils.castView(forgetPswButton, R.id.btnForgetPsw, "field 'btnForgetPsw'", Button.class);
        this.viewBtnForgetPsw = forgetPswButton;
        forgetPswButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                forgetPswPersonActivity.onClick(view);
            }
        });
        // The captcha view gets no listener here; only the field is bound.
        forgetPswPersonActivity.imageCodeView = Utils.findRequiredViewAsType(view, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        ForgetPswPersonActivity forgetPswPersonActivity = this.target;
        // target being non-null marks an active binding. Setting it to null first makes a second
        // unbind throw instead of touching cleared state.
        if (forgetPswPersonActivity != null) {
            this.target = null;
            // The fields are nulled so the activity holds no view references after unbinding.
            forgetPswPersonActivity.etPhone = null;
            forgetPswPersonActivity.etCode = null;
            forgetPswPersonActivity.btnCode = null;
            forgetPswPersonActivity.btnForgetPsw = null;
            forgetPswPersonActivity.imageCodeView = null;
            // The listeners are cleared through the views kept in this binder, because the
            // activity's own button fields were set to null just above.
            this.viewBtnCode.setOnClickListener(null);
            this.viewBtnCode = null;
            this.viewBtnForgetPsw.setOnClickListener(null);
            this.viewBtnForgetPsw = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
