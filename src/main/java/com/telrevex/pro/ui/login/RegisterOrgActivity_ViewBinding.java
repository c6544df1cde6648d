/*
 * Connects RegisterOrgActivity to its inflated layout. The constructor looks up each required view
 * by id, stores it in the activity's fields, and attaches debounced click listeners that all
 * forward to the activity's onClick. The one-argument constructor searches the window's decor
 * view, so it has to run after the activity's content view is set. unbind reverses this by
 * clearing the activity's view fields and the listeners, and it can succeed only once per binding.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;

public class RegisterOrgActivity_ViewBinding implements Unbinder {
    private RegisterOrgActivity target;

    private View viewBtnCode;

    private View viewButtonRegister;


    /**
     * layoutNotary and ivInvitedCodeTips are bound only for clicks and have no field in the
     * activity, so these references are the only way unbind can reach them to remove their
     * listeners.
     */
    private View viewLayoutNotary;

    private View viewInvitedCodeTips;

    @UiThread
    public RegisterOrgActivity_ViewBinding(RegisterOrgActivity target) {
        // Searching the whole decor view means the layout must already be in place; otherwise the
        // required lookups below throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterOrgActivity_ViewBinding(final RegisterOrgActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws IllegalStateException naming the field when the id is
        // absent or the view has another type, so a layout missing any of these ids fails here
        // rather than leaving a null field.
        target.etAccount = Utils.findRequiredViewAsType(source, R.id.etAccount, "field 'etAccount'", EditTextClear.class);
        target.tvNotary = Utils.findRequiredViewAsType(source, R.id.tvNotary, "field 'tvNotary'", TextView.class);
        target.etCompanyEmail = Utils.findRequiredViewAsType(source, R.id.etCompanyEmail, "field 'etCompanyEmail'", EditTextClear.class);
        target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditTextClear.class);
        target.etPswCheck = Utils.findRequiredViewAsType(source, R.id.etPswCheck, "field 'etPswCheck'", EditTextClear.class);
        target.etInviteCode = Utils.findRequiredViewAsType(source, R.id.etInviteCode, "field 'etInviteCode'", EditTextClear.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditTextClear.class);
        // btnCode is both a field and a click target, so the view is found untyped, then cast, and
        // the untyped reference is kept for unbind.
        view = Utils.findRequiredView(source, R.id.btnCode, "field 'btnCode' and method 'onClick'");
        target.btnCode = Utils.castView(view, R.id.btnCode, "field 'btnCode'", CountdownButton.class);
        viewBtnCode = view;
        // The debouncing listener drops rapid repeat taps so a double tap does not fire onClick
        // twice; all four click targets call the same target.onClick with the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_register, "field 'btnRegister' and method 'onClick'");
        target.btnRegister = Utils.castView(view, R.id.button_register, "field 'btnRegister'", Button.class);
        viewButtonRegister = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.tvAgreement, "field 'tvAgreement'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layoutNotary, "method 'onClick'");
        viewLayoutNotary = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivInvitedCodeTips, "method 'onClick'");
        viewInvitedCodeTips = view;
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
        RegisterOrgActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of silently doing
        // nothing.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding views that belong to a torn-down
        // layout.
        target.etAccount = null;
        target.tvNotary = null;
        target.etCompanyEmail = null;
        target.etPsw = null;
        target.etPswCheck = null;
        target.etInviteCode = null;
        target.etCode = null;
        target.btnCode = null;
        target.btnRegister = null;
        target.tvAgreement = null;

        // The listeners hold the final target captured in the constructor, so removing them keeps
        // taps after unbind from reaching the activity.
        viewBtnCode.setOnClickListener(null);
        viewBtnCode = null;
        viewButtonRegister.setOnClickListener(null);
        viewButtonRegister = null;
        viewLayoutNotary.setOnClickListener(null);
        viewLayoutNotary = null;
        viewInvitedCodeTips.setOnClickListener(null);
        viewInvitedCodeTips = null;
    }
}
