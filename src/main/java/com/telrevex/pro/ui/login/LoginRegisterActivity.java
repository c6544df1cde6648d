/*
 * Drives a login screen. It restores the saved account and, when a password is stored, shows a
 * fixed placeholder in the password field in place of that password. A tap on the login button or
 * the keyboard action validates the input and sends the credentials through the API service. The
 * placeholder is the signal that initView, login and the error dialog share: while the field holds
 * it, the stored password is sent, and that dialog clears saved user data instead of retrying.
 * Server result codes choose the follow-up, such as a live face page, a forced re-login dialog, a
 * notice panel or the phone login page.
 */
package com.telrevex.pro.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.tencent.bugly.beta.Beta;

import com.core.net.ApiClient;
import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import com.evidence.app.RxUtils;
import core.app.router.PageRouter;
import core.app.ui.base.BaseActivity;

import tools.util.DeviceUtils;
import common.util.PreferenceUtils;
import common.util.ToastUtils;

import jacky.widget.EditTextClear;

import java.util.HashMap;
import java.util.Map;

public class LoginRegisterActivity extends BaseActivity {

    /**
     * Request code used when the live face page is opened after a failure with code 30013.
     */
    private static final int REQUEST_LIVE_FACE = 1001;
    /**
     * Request code for the system overlay-permission settings screen.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 2;

    @BindView(R.id.etLoginAccount)
    public EditTextClear etLoginAccount;

    @BindView(R.id.etPsw)
    public EditTextClear etPsw;

    @BindView(R.id.btnLogin)
    public Button btnLogin;

    @BindView(R.id.no_open_tips)
    public View NoOpenTips;

    @BindView(R.id.pwdVisibleImg)
    public ImageView pwdVisibleImg;

    /**
     * loginAccount is filled from preferences in initView and from the field when login is tapped;
     * loginPassword holds the typed text or the placeholder. login reads these fields, not the
     * widgets.
     */
    public String loginAccount;
    public String loginPassword;
    /**
     * Flipped on each tap of the eye icon; it decides which transformation the password field
     * gets.
     */
    public boolean passwordVisible = false;

    // Shown in the password field in place of a saved password
    private static final String PASSWORD_PLACEHOLDER = "=======================";

    /**
     * Shared click handler for six widgets, each matched by its view id.
     */
    @OnClick({R.id.btnLogin, R.id.btnForgetPsw, R.id.btnOk, R.id.btnPhoneLogin, R.id.pwdVisibleImg, R.id.tvAgreement})
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnLogin:
                // Only this branch copies the field texts. An empty field fails validation, and
                // then no request is sent.
                loginPassword = etPsw.getText().toString();
                loginAccount = etLoginAccount.getText().toString();
                if (isInputValid()) {
                    login(false);
                }
                break;
            case R.id.btnForgetPsw:
                PageRouter.open(getActivity(), "login/FindPwdPage");
                break;
            case R.id.btnOk:
                // btnOk closes the notice panel that login shows on error code 100302.
                this.NoOpenTips.setVisibility(View.GONE);
                break;
            case R.id.pwdVisibleImg:
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    pwdVisibleImg.setImageResource(R.mipmap.ic_pwd_visible);
                    etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    pwdVisibleImg.setImageResource(R.mipmap.ic_pwd_invisible);
                    etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation changes.
                etPsw.setSelection(etPsw.getText().toString().length());
                break;
            case R.id.btnPhoneLogin:
                PageRouter.open(getActivity(), "login/PhoneLoginPage");
                break;
            case R.id.tvAgreement:
                new WebActivity.Build("http://docs.example/privacyStatement",
                        "公证云隐私声明")
                        .fixedUrl(true)
                        .show(this);
                break;
        }
    }

    private void login(boolean isForceLogin) {
        // The button stays disabled until onFinish turns it back on.
        setLoginButtonEnabled(false);
        final String account = this.loginAccount;
        final String password;
        // For example, if the field still shows the placeholder restored by initView, the password
        // stored under "file_user" is sent. If the user typed "abc123", that text is sent instead.
        if (TextUtils.equals(this.loginPassword, "=======================")) {
            password = PreferenceUtils.getString("file_user", "loginPassword");
        }
        else {
            password = this.loginPassword;
        }
        final String resolvedPassword = password;
        // Passed on to handleLoginResult so the success path knows whether the stored password was
        // used.
        final boolean usingSavedPassword = TextUtils.equals(this.loginPassword, "=======================");
        ApiClient.getInstance().getService().login(account, password, isForceLogin).compose(RxUtils.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {

            @Override
            public void onFailure(final int code, final String msg, final UserBean userBean) {
                super.onFailure(code, msg, userBean);
                // For code 30013 the user's id, idNo, realName and applicationClientId from the
                // failed response are handed to the live face page, which is opened for a result
                // under REQUEST_LIVE_FACE.
                if (code == 30013) {
                    final Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("userId", userBean.id);
                    hashMap.put("idNo", userBean.idNo);
                    hashMap.put("realName", userBean.realName);
                    hashMap.put("applicationClientId", userBean.applicationClientId);
                    PageRouter.openForResult(LoginRegisterActivity.this.getActivity(), "login/LoginLiveFacePage", hashMap, LoginRegisterActivity.REQUEST_LIVE_FACE);
                }
            }

            @Override
            public void onSuccess(final UserBean userBean) {
                // Hands on the resolved password, never the placeholder.
                LoginActivity.handleLoginResult(LoginRegisterActivity.this.getActivity(), account, resolvedPassword, userBean, usingSavedPassword);
            }

            @Override
            public void onFinish() {
                // Undoes what onStart and login set up: the button is re-enabled and the loading
                // indicator hidden.
                LoginRegisterActivity.this.setLoginButtonEnabled(true);
                LoginRegisterActivity.this.hideLoading();
            }

            @Override
            public void onError(final int code, final String msg) {
                // For code -1000 the user is asked whether to go on. Continuing retries with force
                // set, unless the placeholder is in use.
                if (code == -1000) {
                    new DialogBuilder().setTitle("提示").setMessage("本账号已在其他设备登录，继续登录将导致账号在其他设备下线，是否继续登录？")
                            .setPositiveButton("继续登录", (dialog, which) -> {
                                dialog.dismiss();
                                // With the placeholder in the field, continuing does not retry. It
                                // clears saved user info through App.clearUserInfo(2) and empties
                                // the password field, so a password has to be typed. With a typed
                                // password, login runs again with isForceLogin true.
                                if (TextUtils.equals(LoginRegisterActivity.this.loginPassword, "=======================")) {
                                    App.clearUserInfo(2);
                                    LoginRegisterActivity.this.etPsw.setText("");
                                } else {
                                    LoginRegisterActivity.this.login(true);
                                }
                            })
                            .setNegativeButton("取消登录", (dialog, which) -> {
                                dialog.dismiss();
                                // Cancelling also drops the saved user info when the stored
                                // password was the one in use.
                                if (TextUtils.equals(LoginRegisterActivity.this.loginPassword, "=======================")) {
                                    App.clearUserInfo(2);
                                    LoginRegisterActivity.this.etPsw.setText("");
                                }
                            })
                            .show(LoginRegisterActivity.this.getActivity());
                } else if (code == 100302) {
                    // Shows the notice panel; btnOk hides it again.
                    LoginRegisterActivity.this.NoOpenTips.setVisibility(View.VISIBLE);
                } else if (code == 50012) {
                    new DialogBuilder().setTitle("提示").setMessage(msg)
                            .setSingleButton("确定", (dialog, which) -> {
                                dialog.dismiss();
                            }).show(LoginRegisterActivity.this.getActivity());
                } else if (code != 30013) {
                    if (code == 50018) {
                        ToastUtils.show("为了你的账号安全，请使用手机号登录");
                        PageRouter.open(LoginRegisterActivity.this.getActivity(), "login/PhoneLoginPage");
                    } else {
                        // Every other code falls back to the observer's default error handling.
                        super.onError(code, msg);
                    }
                }
            }

            @Override
            public void onStart() {
                // Hides the keyboard and shows the loading text before the request goes out.
                DeviceUtils.hideKeyboard(LoginRegisterActivity.this.getActivity());
                LoginRegisterActivity.this.showLoading("登录中。。。");
            }
        });
    }

    /**
     * Disabled at the start of a request and enabled again in onFinish, so repeat taps
     * cannot start a second login.
     */
    private void setLoginButtonEnabled(final boolean enabled) {
        this.btnLogin.setEnabled(enabled);
    }

    /**
     * Returns true only when the prompt is actually shown, which needs overlay drawing to be off
     * and the prompt not declined before. initView then skips the automatic login.
     */
    private boolean showOverlayPermissionDialog() {
        if (!DeviceUtils.canDrawOverlays(this)) {
            if (PreferenceUtils.getBoolean("file_common", "show_open_draw_overlays", true)) {
                new DialogBuilder().setTitle("提示").setMessage("是否开启悬浮框功能？（若不开启，视频连线等消息将无法正常获取）").setCancelable(false).setNegativeButton("取消", (dialog, which) -> {
                    // Declining stores false, so the prompt is not offered again on later
                    // launches.
                    PreferenceUtils.putBoolean("file_common", "show_open_draw_overlays", false);
                })
                        .setPositiveButton("去开启", (dialog, which) -> {
                            this.openOverlaySettings(dialog, which);
                        })
                        .show(this);
                return true;
            }
        }
        return false;
    }

    private void openOverlaySettings(final DialogInterface dialogInterface, final int which) {
        // Opens the system overlay-permission settings for a fixed package name, with
        // REQUEST_OVERLAY_PERMISSION as the request code.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:com.t1559161567.jtd"));
        this.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
    }

    /**
     * The account is checked first. If showIf returns true for it, the password check is not
     * reached, so only one message appears. The method returns true only when both calls return
     * false.
     */
    private boolean isInputValid() {
        if (!ToastUtils.showIf(this.loginAccount.length() == 0, "用户名或手机号不能为空")) {
            if (!ToastUtils.showIf(this.loginPassword.length() == 0, "账号密码不能为空")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initView(final Bundle bundle) {
        // FLAG_SECURE
        this.getWindow().addFlags(8192);
        Beta.checkUpgrade();
        this.initWindow();
        this.loginAccount = PreferenceUtils.getString("file_user", "loginAccount");
        this.etLoginAccount.setText(this.loginAccount);
        // The placeholder is set only if password saving is on (true when the preference is
        // absent) and a stored password exists.
        if (PreferenceUtils.getBoolean("file_common", "isSavePwd", true)) {
            if (!TextUtils.isEmpty(PreferenceUtils.getString("file_user", "loginPassword"))) {
                this.loginPassword = PASSWORD_PLACEHOLDER;
                this.etPsw.setText(this.loginPassword);
            }
        }
        // Editor action id 6 runs the same path as tapping the login button. Other actions return
        // false and get their default handling.
        this.etPsw.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == 6) {
                this.onClick(btnLogin);
                return true;
            }
            return false;
        });
        // Automatic login needs three things: no overlay prompt shown, isAutomaticLogin set, and a
        // non-empty loginPassword, which at this point can only be the placeholder set above.
        // Otherwise JPushReceiver2.reset() runs instead.
        if (!showOverlayPermissionDialog()) {
            if (PreferenceUtils.getBoolean("file_user", "isAutomaticLogin") && !TextUtils.isEmpty(this.loginPassword)) {
                this.login(false);
            } else {
                JPushReceiver2.reset();
            }
        }
        // An optional logoutMessage extra is shown in a dialog with a single dismiss button.
        String logoutMessage = getIntent().getStringExtra("logoutMessage");
        if (!TextUtils.isEmpty(logoutMessage)) {
            new DialogBuilder().setTitle("提示").setMessage(logoutMessage)
                    .setSingleButton("我知道了", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show(getActivity());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_register_activity;
    }

    @Override
    public void onEvent(final int event, final Object object) {
        // Event 43 starts a forced login with the current loginAccount and loginPassword.
        if (event == 43) {
            this.login(true);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back starts RootActivity with argument 2 in place of the default back handling.
        RootActivity.start(this, 2);
    }
}
