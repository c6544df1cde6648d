/*
 * Runs a login screen with three account types. The user picks one, saved credentials are filled
 * in, and a login request is sent. switchLoginType sets loginType and the tab selection together
 * and clears both input fields. Leaving the account field starts a level lookup, and its result
 * decides whether the invite-code row shows. A valid first press of the login button opens a
 * confirmation dialog; confirming it, or pressing again, runs doLogin, which picks how to send the
 * password and passes the returned user to handleLoginResult. That static method saves account,
 * password, type and flags to preferences, then opens the root screen or the activation screen.
 */
package com.telrevex.pro.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;

import core.app.dialog.DialogBuilder;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.data.dict.manager.AllDataManager;
import com.lib.util.ActivityNavigator;
import app.lib.util.CryptoUtils;
import com.google.gson.JsonObject;

import common.util.CommonUtils;
import helper.util.SpUtils;
import common.util.ToastUtils;

import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

/**
 * 登录界面；可切换【个人】、【机构】、【服务方】登录
 */
public class LoginActivity extends BaseActivity {
    /**
     * These codes are sent as the login type, stored as "userType" and passed to switchLoginType,
     * so each must match a branch there.
     */
    public final static int TYPE_USER = 2;    //个人用户
    public final static int TYPE_ORG = 4;    //机构用户
    public final static int TYPE_OTHER = 7;    //服务方

    /**
     * Set from the server lookup and reset to 0 on lookup error; a value of 1 hides the invite
     * row, and validateLoginInput treats 0 as an invite code still being needed.
     */
    public int userLevel = 0;
    public int loginType = TYPE_USER;

    /**
     * Only rises on TYPE_OTHER login errors and is never reset in this class, so it survives tab
     * switches; at 3 or more the image-code row must be filled in.
     */
    public int failedLoginCount = 0;
    @BindView(R.id.tvPerson)
    public TextView tvPerson;
    @BindView(R.id.tvOrg)
    public TextView tvOrg;
    @BindView(R.id.tvOther)
    public TextView tvOther;
    @BindView(R.id.tvAccount)
    public TextView tvAccount;

    @BindView(R.id.etLoginAccount)
    public EditTextClear etLoginAccount;
    @BindView(R.id.etPsw)
    public EditTextClear etPsw;
    @BindView(R.id.etInviteCode)
    public EditTextClear etInviteCode;

    @BindView(R.id.checkbox)
    public CheckBox checkBox;
    @BindView(R.id.tvForgetPsw)
    public TextView tvForgetPsw;
    @BindView(R.id.btnLogin)
    public Button btnLogin;

    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;
    @BindView(R.id.layoutInvite)
    public View layoutInvite;

    @Override
    public int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Restores the last stored type, defaulting to personal; this must run before the account
        // is filled in, because switchLoginType clears both fields.
        int i = SpUtils.getInt("file_user", "userType", TYPE_USER);
        switchLoginType(i);

        String account = SpUtils.getString("file_user", "loginAccount");
        etLoginAccount.setText(account);
        // 若保存过登录密码，自动填入
        boolean isSavePwd = SpUtils.getBoolean("file_common", "isSavePwd");
        if (isSavePwd) {
            // Runs with the loginType and tab selection that switchLoginType has just set.
            loadUserLevel(account);

            // Kept so doLogin can tell that the password is unchanged and send the stored value as
            // it is, without encrypting it again.
            savedPassword = SpUtils.getString("file_user", "loginPassword");
            etPsw.setText(savedPassword);

            checkBox.setChecked(true);
        }

        // Overrides the visibility set by switchLoginType above, where userLevel 0 would have
        // shown the row.
        layoutInvite.setVisibility(View.GONE);
        etLoginAccount.setOnFocusChangeListener((view, hasFocus) -> {
            onAccountFocusChanged(view, hasFocus);
        });
    }

    private void onAccountFocusChanged(View view, boolean b) {
        // The lookup only runs when focus leaves a non-empty field, so it runs once per edit and
        // not on every keystroke.
        if (!b) {
            if (etLoginAccount.length() > 0) {
                loadUserLevel(etLoginAccount.getText().toString());
            }
        }
    }

    /**
     * 获取用户等级，判断是否需要邀请码
     */
    private void loadUserLevel(String account) {
        // Service-party logins have no invite step, so no lookup is made.
        if (loginType == TYPE_OTHER) {
            return;
        }

        // Reads the tab selection rather than loginType; both agree because switchLoginType always
        // updates them together.
        int type = tvPerson.isSelected() ? TYPE_USER : TYPE_ORG;
        HttpClient.create(ApiService.class)
                .getUserLevel(type, account).compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                userLevel = (int) getLong(response, "userLevel");
                refreshInviteState(LoginActivity.this);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // On failure the level falls back to 0, which shows the invite row for personal
                // and organisation logins.
                userLevel = 0;
                refreshInviteState(LoginActivity.this);
            }
        });
    }

    /**
     * A static wrapper that lets the anonymous observer reach the private visibility method
     * through the activity.
     */
    public static void refreshInviteState(LoginActivity that) {
        that.updateInviteVisibility();
    }

    @OnClick({R.id.tvPerson, R.id.tvOrg, R.id.tvOther, R.id.btnLogin, R.id.tvForgetPsw, R.id.ivInvitedCodeTips})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPerson:
                switchLoginType(TYPE_USER);
                break;
            case R.id.tvOrg:
                switchLoginType(TYPE_ORG);
                break;
            case R.id.tvOther:
                switchLoginType(TYPE_OTHER);
                break;
            case R.id.btnLogin:
                // These fields are filled before validation, because validateLoginInput and
                // doLogin read them, including when doLogin runs later from the dialog.
                password = etPsw.getText().toString();
                account = etLoginAccount.getText().toString();
                inviteCode = etInviteCode.getText().toString().trim();

                if (validateLoginInput()) {
                    // The button's selected state records that the confirmation dialog has already
                    // been shown. Nothing shown here clears it, so every later valid press logs in
                    // directly.
                    if (!btnLogin.isSelected()) {    // 第一次
                        new DialogBuilder().setTitle("登录确认").setMessage(getString(R.string.login_check))
                                .setPositiveButton("继续登录", (di, which) -> onContinueLoginClick(di, which)).show(getActivity());
                        btnLogin.setSelected(true);
                        break;
                    }

                    // 第二次执行登录
                    doLogin();
                }
                break;
            case R.id.ivInvitedCodeTips:
                // An information dialog with only a positive button, which opens an external
                // download page.
                new DialogBuilder()
                        .setTitle("温馨提示")
                        .setSubtitle(getString(R.string.download_app_title))
                        .hideNegativeButton()
                        .setMessage(getString(R.string.download_app_content))
                        .setPositiveButton(getString(R.string.download_app), (dialog, which) -> CommonUtils.openUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.telrevex.cloud"))
                        .show(this);
                break;
            case R.id.tvForgetPsw:
                // The password-reset screen follows the selected tab; any state other than
                // personal or organisation goes to the service-party screen.
                if (tvPerson.isSelected()) {
                    ActivityNavigator.start(getActivity(), ForgetPswPersonActivity.class);
                } else if (tvOrg.isSelected()) {
                    ActivityNavigator.start(getActivity(), ForgetPswOrgActivity.class);
                } else {
                    ActivityNavigator.start(getActivity(), ForgetPswOtherActivity.class);
                }
                break;
        }
    }

    private void onContinueLoginClick(DialogInterface dialog, int which) {
        doLogin();
    }

    public String savedPassword;
    public String password, inviteCode, account;

    /**
     * 执行登录
     */
    private void doLogin() {
        // 禁用登录等按钮
        CommonUtils.hideKeyboard(getActivity());
        // The buttons stay disabled until onFinish enables them again, so a second request cannot
        // start while one is pending.
        setLoginButtonsEnabled(false);

        // 账号密码：第一次是原始密码，则加密，若用保存的密码则无需加密了
        String savedPwd;
        // Example: stored "abc" is left untouched in the field, so it matches savedPassword and is
        // sent as is; if the user types "xyz", encrypt("xyz") is sent. The value sent is also what
        // gets stored when remember is checked.
        if (loginType == TYPE_OTHER) {      // 「服务方」登录，使用原始密码
            savedPwd = etPsw.getText().toString();
        } else if (TextUtils.equals(password, savedPassword)) {     // 若用户已保留密码，使用该密码
            savedPwd = savedPassword;
        } else {        // 原始密码进行加密
            savedPwd = CryptoUtils.encrypt(password);
        }
        // 准备请求数据
        account = stripNoFaceSuffix(account);
        HttpClient.create(ApiService.class)
                // 若邀请码为空，则传null
                .login(account, savedPwd, loginType, inviteCode.length() == 0 ? null : inviteCode, imageCodeView.getImageCodeKey(),
                        imageCodeView.getImageCode())
                // 结果处理
                .compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<UserBean>() {
            @Override
            public void onFailure(int code, String msg, UserBean response) {
                // Only failure code 6 is acted on here, and it uses the same result handling as
                // success; isSavePwd is not updated on this path.
                if(code==6){
                    handleLoginResult(getDialogActivity(LoginActivity.this), account, checkBox.isChecked() ? savedPwd : "", response, false);
                }
            }
            @Override
            public void onSuccess(UserBean response) {
                // 成功：处理“登录失败”、“记住密码”、“自动登录”等
                SpUtils.putBoolean("file_common", "isSavePwd", checkBox.isChecked());
                // 未勾选“记住密码”时不保存密码
                handleLoginResult(getBaseActivity(LoginActivity.this), account, checkBox.isChecked() ? savedPwd : "", response, false);
            }

            @Override
            public void onFinish() {
                // Runs whatever the outcome, so the buttons are always enabled again.
                applyLoginButtonsEnabled(LoginActivity.this, true);
                super.onFinish();
            }

            @Override
            public void onError(int code, String msg) {
                // Code 6 is left to onFailure and also skips the base error handling.
                if(code==6){
                    //已经由onDataFailure()方法处理了,忽略数据型错误
                    return;
                }else if (loginType == TYPE_OTHER) {
                    // Example: the third error brings the count to 3, which shows the image-code
                    // row and fetches a new code.
                    failedLoginCount++;
                    if (failedLoginCount >= 3) {
                        ((View) imageCodeView.getParent()).setVisibility(View.VISIBLE);
                        imageCodeView.getCode();
                    }
                }
                super.onError(code, msg);
            }
        });
    }

    /**
     * 处理登录结果
     */
    public static boolean handleLoginResult(Activity activity, String account, String savedPwd, UserBean user, boolean autoLogin) {
        // Statuses 1 and 3 stop here with a toast. On the login screen nothing else happens;
        // anywhere else the root screen opens with argument 3. Every path returns true.
        int status = user.getUserStatus();
        switch (status) {
            case 1:
            case 3:
                ToastUtils.show("账号已被冻结，请联系管理员");
                if (activity instanceof LoginActivity) {
                    return true;
                }
                RootActivity.start(activity, 3);
                return true;
            default:
                break;
        }

        // Status 2 leads to the activation screen instead of the root screen.
        boolean activate = (status != 2);
        int type = user.userType;
        // Server types 7 and 8 are both stored as 7. Any other value is stored unchanged: 2 stays
        // 2, while a value like 5 would make switchLoginType take its service-party branch on the
        // next launch.
        if (type == 7) {
            type = TYPE_OTHER;
        } else if (type == 8) {
            type = TYPE_OTHER;
        }
        App.getInstance().saveUser(user);
        // 保存账号密码，用于自动登录
        SpUtils.putStrings("file_user", Pair.create("loginAccount", account), Pair.create("loginPassword", savedPwd));
        SpUtils.putInts("file_user", Pair.create("userType", type), Pair.create("accountType", user.accountType));
        SpUtils.putBoolean("file_user", "isAutomaticLogin", true);
        // The token time and the dictionary flag are written before loadAll starts loading for
        // this user id.
        SpUtils.edit("file_common").putLong("token_update_time", System.currentTimeMillis()).apply();  //登录时保存token时间
        SpUtils.putBoolean("file_common", "is_need_delete_dic_pre", true);
        AllDataManager.getInstance().loadAll(user.id, 1, null);

        if (activate) {
            navigateToRoot(activity, user, autoLogin);
        } else {
            ActivityNavigator.start(activity, ActivationAccountActivity.class);
        }

        return true;
    }

    /**
     * Example: "alice--no-face" sets the "noface" flag and returns "alice". replace removes every
     * occurrence of the suffix, not only the one at the end. A null or empty account is returned
     * unchanged.
     */
    public static String stripNoFaceSuffix(String account) {
        if (TextUtils.isEmpty(account)) {
            return account;
        }
        if (account.endsWith("--no-face")) {
            SpUtils.putBoolean("file_common", "noface", true);
            account = account.replace("--no-face", "");
        }
        return account;
    }

    public static void applyLoginButtonsEnabled(LoginActivity that, boolean enable) {
        that.setLoginButtonsEnabled(enable);
    }


    /**
     * 设置“登录”按钮和“忘记密码”按钮的状态
     */
    private void setLoginButtonsEnabled(boolean enable) {
        btnLogin.setEnabled(enable);
        tvForgetPsw.setEnabled(enable);
    }

    public static void navigateToRoot(Activity activity, UserBean user, boolean autoLogin) {
        // The push receiver is told about the login before the root screen starts with argument 1
        // and the auto-login flag.
        JPushReceiver2.onUserLogin();
        RootActivity.startWithLogin(activity, 1, autoLogin);
    }

    private void switchLoginType(int type) {
        // Always clears the account and password fields, even on the first call from initView.
        this.loginType = type;
        if (type == TYPE_USER) {        // 个人
            tvPerson.setSelected(true);
            tvOrg.setSelected(false);
            tvOther.setSelected(false);

            etLoginAccount.setHint(R.string.login_account_person);
            tvAccount.setText("个人账号");

            ((View) imageCodeView.getParent()).setVisibility(View.GONE);
        } else if (type == TYPE_ORG) {  // 机构
            tvPerson.setSelected(false);
            tvOrg.setSelected(true);
            tvOther.setSelected(false);

            etLoginAccount.setHint(R.string.login_account_org);
            tvAccount.setText("机构账号");

            ((View) imageCodeView.getParent()).setVisibility(View.GONE);
        } else {  // 服务方
            tvPerson.setSelected(false);
            tvOrg.setSelected(false);
            tvOther.setSelected(true);

            etLoginAccount.setHint(R.string.login_account_other);
            tvAccount.setText("服务方账号");

            ((View) imageCodeView.getParent()).setVisibility(failedLoginCount >= 3 ? View.VISIBLE : View.GONE);
        }

        etLoginAccount.setText("");
        etPsw.setText("");
        updateInviteVisibility();
    }

    private void updateInviteVisibility() {
        // Example: a personal login with level 0 or 2 shows the row; level 1 or any service-party
        // login hides it.
        layoutInvite.setVisibility(loginType != TYPE_OTHER && userLevel != 1 ? View.VISIBLE : View.GONE);
    }

    private boolean validateLoginInput() {
        // Only the first empty field shows its hint as a toast, because || stops the later checks.
        int length = account.length();
        boolean failed = ToastUtils.showIf(length == 0, etLoginAccount.getHint().toString());
        failed = failed || ToastUtils.showIf(password.length() == 0, etPsw.getHint().toString());

        // A missing invite code only reveals the row; it does not set failed.
        boolean userInvite = loginType != TYPE_OTHER && userLevel == 0 && inviteCode.length() == 0;
        if (userInvite) {
            layoutInvite.setVisibility(View.VISIBLE);
        }
        if (!failed && loginType == TYPE_OTHER) {
            // 账号密码已输入；「服务方」登录，验证图形码
            if (failedLoginCount >= 3) {
                // The image-code checks apply only after three failures; if the key is missing, a
                // new code is also requested.
                failed = failed || ToastUtils.showIf(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试");
                failed = failed || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码");
                if (!imageCodeView.hasImageCodeKey()) {
                    imageCodeView.getCode();
                }
            }
        }


        return !failed;
    }

    /**
     * Both helpers return the same getActivity() result and differ only in name.
     */
    public static BaseActivity getDialogActivity(LoginActivity loginActivity){
        return loginActivity.getActivity();
    }
    public static BaseActivity getBaseActivity(LoginActivity loginActivity){
        return loginActivity.getActivity();
    }
}
