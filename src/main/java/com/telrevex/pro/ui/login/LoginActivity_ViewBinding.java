/*
 * Connects a LoginActivity to the widgets of its layout. The constructor looks up each required
 * view by id and stores it in the activity's fields. For six of the views it also installs a
 * debounced click listener that passes the clicked view to the activity's single onClick method.
 * unbind reverses all of this by nulling the activity's fields and detaching every listener, and
 * it may run only once per binding. Construction must happen after the layout is in place, because
 * a required view that cannot be found makes the lookup throw.
 */
package com.telrevex.pro.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null here means the binding has already been
     * released.
     */
    private LoginActivity target;

    /**
     * Views that got click listeners are kept here, not only in the activity. One of them, the
     * invite-code tips icon, has no field on the activity, and unbind still has to reach it to
     * remove its listener.
     */
    private View viewTvPerson;
    private View viewTvOrg;
    private View viewTvForgetPsw;
    private View viewIvInvitedCodeTips;
    private View viewTvOther;
    private View viewBtnLogin;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Each clickable widget goes through the same steps: find it, cast it into the activity
        // field, remember it for unbind, then give it a listener.
        view = Utils.findRequiredView(source, R.id.tvPerson, "field 'tvPerson' and method 'onClick'");
        target.tvPerson = Utils.castView(view, R.id.tvPerson, "field 'tvPerson'", TextView.class);
        viewTvPerson = view;
        // The debouncing listener drops repeat clicks that arrive before the current one has been
        // handled. All six listeners call the same onClick, so that method must tell the widgets
        // apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvOrg, "field 'tvOrg' and method 'onClick'");
        target.tvOrg = Utils.castView(view, R.id.tvOrg, "field 'tvOrg'", TextView.class);
        viewTvOrg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvOther, "field 'tvOther' and method 'onClick'");
        target.tvOther = Utils.castView(view, R.id.tvOther, "field 'tvOther'", TextView.class);
        viewTvOther = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Input and display widgets get no listener. findRequiredViewAsType finds and casts in one
        // step, and it throws if the id is missing or the view has a different type.
        target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'tvAccount'", TextView.class);
        target.etLoginAccount = Utils.findRequiredViewAsType(source, R.id.etLoginAccount, "field 'etLoginAccount'", EditTextClear.class);
        target.etPsw = Utils.findRequiredViewAsType(source, R.id.etPsw, "field 'etPsw'", EditTextClear.class);
        // layoutInvite is bound as a plain View, so the activity can only use View methods on it
        // without a cast.
        target.layoutInvite = Utils.findRequiredView(source, R.id.layoutInvite, "field 'layoutInvite'");
        target.etInviteCode = Utils.findRequiredViewAsType(source, R.id.etInviteCode, "field 'etInviteCode'", EditTextClear.class);
        view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'onClick'");
        target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvForgetPsw, "field 'tvForgetPsw' and method 'onClick'");
        target.tvForgetPsw = Utils.castView(view, R.id.tvForgetPsw, "field 'tvForgetPsw'", TextView.class);
        viewTvForgetPsw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
        // Only the click handler is bound for the tips icon; the activity holds no reference to
        // it.
        view = Utils.findRequiredView(source, R.id.ivInvitedCodeTips, "method 'onClick'");
        viewIvInvitedCodeTips = view;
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
        LoginActivity target = this.target;
        // A second unbind call throws instead of running again. The target is cleared before any
        // other step, so this check trips on any repeat call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPerson = null;
        target.tvOrg = null;
        target.tvOther = null;
        target.tvAccount = null;
        target.etLoginAccount = null;
        target.etPsw = null;
        target.layoutInvite = null;
        target.etInviteCode = null;
        target.btnLogin = null;
        target.tvForgetPsw = null;
        target.checkBox = null;
        target.imageCodeView = null;

        // The anonymous listeners capture the activity. Removing them stops the views from keeping
        // it reachable through those listeners.
        viewTvPerson.setOnClickListener(null);
        viewTvPerson = null;
        viewTvOrg.setOnClickListener(null);
        viewTvOrg = null;
        viewTvOther.setOnClickListener(null);
        viewTvOther = null;
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
        viewTvForgetPsw.setOnClickListener(null);
        viewTvForgetPsw = null;
        viewIvInvitedCodeTips.setOnClickListener(null);
        viewIvInvitedCodeTips = null;
    }
}
