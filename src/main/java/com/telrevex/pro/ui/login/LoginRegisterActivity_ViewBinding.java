/*
 * Attaches LoginRegisterActivity to its layout. The constructor finds each widget by id and fills
 * the activity's five view fields. It also wires six clickable widgets to the activity's single
 * onClick through debounced listeners. Four of those widgets (btnOk, btnForgetPsw, btnPhoneLogin,
 * tvAgreement) have no activity field and are reachable only through this class. unbind clears the
 * fields and removes every listener, and it may run only once.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EditTextClear;

public class LoginRegisterActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind; a null here means the bindings are already cleared.
     */
    private LoginRegisterActivity target;

    /**
     * Every view that received a listener, kept so unbind can detach the listener from each one.
     */
    private View viewBtnLogin;
    private View viewBtnOk;
    private View viewBtnForgetPsw;
    private View viewPwdVisibleImg;
    private View viewBtnPhoneLogin;
    private View viewTvAgreement;

    @UiThread
    public LoginRegisterActivity_ViewBinding(LoginRegisterActivity target) {
        // Searches the window's decor view, so the layout must already be set on the activity.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, View source) {
        this.target = target;

        View view;
        target.etLoginAccount = Utils.findRequiredViewAsType(source, R.id.etLoginAccount, "field 'etLoginAccount'", EditTextClear.class);
        target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditTextClear.class);
        // btnLogin is both stored in the field and given the listener. The activity also enables
        // and disables it around each request.
        view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
        target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
        viewBtnLogin = view;
        // The debouncing listener drops repeat clicks that come before the first has been handled,
        // and each listener forwards to the same onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // NoOpenTips is bound as a plain View; the activity only changes its visibility.
        target.NoOpenTips = Utils.findRequiredView(source, R.id.no_open_tips, "field 'NoOpenTips'");
        view = Utils.findRequiredView(source, R.id.pwdVisibleImg, "field 'pwdVisibleImg' and method 'onClick'");
        target.pwdVisibleImg = Utils.castView(view, R.id.pwdVisibleImg, "field 'pwdVisibleImg'", ImageView.class);
        viewPwdVisibleImg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // btnOk, btnForgetPsw, btnPhoneLogin and tvAgreement get only a listener. A missing id
        // still throws, as the description names the method it was meant for.
        view = Utils.findRequiredView(source, R.id.btnOk, "method 'onClick'");
        viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnForgetPsw, "method 'onClick'");
        viewBtnForgetPsw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPhoneLogin, "method 'onClick'");
        viewBtnPhoneLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAgreement, "method 'onClick'");
        viewTvAgreement = view;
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
        LoginRegisterActivity target = this.target;
        // A repeat call throws, because target is cleared before anything else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etLoginAccount = null;
        target.etPsw = null;
        target.btnLogin = null;
        target.NoOpenTips = null;
        target.pwdVisibleImg = null;

        // Clearing the listeners drops the anonymous classes that capture the activity, so the
        // views no longer keep it reachable.
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewPwdVisibleImg.setOnClickListener(null);
        viewPwdVisibleImg = null;
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewBtnForgetPsw.setOnClickListener(null);
        viewBtnForgetPsw = null;
        viewBtnPhoneLogin.setOnClickListener(null);
        viewBtnPhoneLogin = null;
        viewTvAgreement.setOnClickListener(null);
        viewTvAgreement = null;
    }
}
