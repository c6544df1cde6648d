/*
 * Handles organization sign-up: it validates the form, sends an email verification code, picks a
 * notary through NotarySelectActivity, and submits the registration. The chosen notary's name is
 * shown in tvNotary and its id is kept in tvNotary's tag, which submitRegister sends and
 * validateAllInputs requires. After a successful registration a dialog is shown. Dismissing it
 * opens RootActivity if no invite code was entered; otherwise the new account is logged in with
 * that code through register and LoginActivity.handleLoginResult.
 */
package com.telrevex.pro.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.web.WebActivity;

import core.app.dialog.DialogBuilder;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import common.kit.cache.CacheHelper;
import com.lib.util.ActivityNavigator;
import app.lib.util.CryptoUtils;

import jacky.utils.AppUtils;
import tools.util.LinkUtils;
import common.util.ToastUtils;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;

public class RegisterOrgActivity extends BaseActivity {
    /**
     * REQUEST_CLOSE_PAGE serves both as an event id in onEvent and as an activity request code; in
     * either case it finishes this screen.
     */
    private static final int REQUEST_SELECT_NOTARY = 11, REQUEST_CLOSE_PAGE = 12;

    @BindView(R.id.etAccount)
    public EditTextClear etAccount;
    @BindView(R.id.etCompanyEmail)
    public EditTextClear etCompanyEmail;
    @BindView(R.id.etInviteCode)
    public EditTextClear etInviteCode;
    @BindView(R.id.tvNotary)
    public TextView tvNotary;
    @BindView(R.id.etPsw)
    public EditTextClear etPsw;
    @BindView(R.id.etPswCheck)
    public EditTextClear etPswCheck;
    @BindView(R.id.btnCode)
    public CountdownButton btnCode;
    @BindView(R.id.etCode)
    public EditTextClear etCode;
    @BindView(R.id.tvAgreement)
    public TextView tvAgreement;
    @BindView(R.id.button_register)
    public Button btnRegister;

    @Override
    public int getLayoutId() {
        return R.layout.register_org_activity;
    }

    // 设置隐私协议与用户协议可以点击链接
    private void setupAgreementLinks() {
        String agreementText = tvAgreement.getText().toString();
        // The two link phrases must appear word for word in tvAgreement's text, and each is paired
        // with the listener at the same index.
        LinkUtils.setClickableText(tvAgreement, agreementText, new String[]{"《星河平台用户服务协议》", "《星河隐私声明》"},
                0xFF669ECC, new View.OnClickListener[]{
                        this::onUserAgreementClick,
                        this::onPrivacyClick
                });
    }

    // 发送验证码
    private void sendVerificationCode() {
        // The button stays disabled during the request; onFinish re-enables it only when it is not
        // selected, and leaves it alone otherwise.
        btnCode.setEnabled(false);
        showLoading(getString(R.string.loading));

        HttpClient.create(ApiService.class)
                .sendEmailCode(etCompanyEmail.getText().toString())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.show("验证码发送成功");
                        btnCode.startCountdown();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!btnCode.isSelected()) {
                            btnCode.setEnabled(true);
                        }
                        hideLoading();
                    }
                });
    }

    private void onUserAgreementClick(View view) {
        openAgreementWeb(true);
    }

    private void onPrivacyClick(View view) {
        openAgreementWeb(false);
    }

    private void submitRegister() {
        // Only the label changes here; onFinish restores it and enables the button whether the
        // request succeeds or fails.
        btnRegister.setText("注册中...");

        final String inviteCodeStr = etInviteCode.getText().toString().trim();
        final String username = etAccount.getText().toString();
        // The password is encrypted once, and the same encrypted value goes to both registerOrg
        // and the follow-up login in register.
        final String password = CryptoUtils.encrypt(etPsw.getText().toString());

        // 进入注册流程
        HttpClient.create(ApiService.class).registerOrg(
                username,
                password,
                etCompanyEmail.getText().toString(),
                (String) tvNotary.getTag(),
                null, etCode.getText().toString())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        new DialogBuilder().setTitle("提示")
                                .setMessage("恭喜您，注册成功！\n 若需取证、存证、申请保管函、申请公证书等操作，请立即实名认证。")
                                .setPositiveButton("确定", null)
                                .setOnDismissListener(di -> {
                                    // With no invite code, the app goes to RootActivity with 3 and
                                    // this screen closes; otherwise the code is cached and a login
                                    // is attempted with it.
                                    if (inviteCodeStr.length() == 0) {
                                        RootActivity.start(RegisterOrgActivity.this, 3);
                                        finish();
                                    } else {
                                        CacheHelper.put(inviteCodeStr, inviteCodeStr.length());
                                        RegisterOrgActivity.this.register(username, password, inviteCodeStr);
                                    }
                                }).show(RegisterOrgActivity.this.getActivity());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        btnRegister.setEnabled(true);
                        btnRegister.setText("立即注册");
                    }
                });
    }

    /**
     * Logs in with type 4 and the invite code. Error code 6 is treated as a usable outcome:
     * onFailure passes its data on as if the login had succeeded, and onError returns early for
     * it. Any other error falls back to the default handling and then to RootActivity.
     */
    private void register(String account, String password, String inviteCode) {
        btnRegister.setEnabled(false);
        HttpClient.create(ApiService.class).login(account, password, 4, inviteCode)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onFailure(int errCode, String msg, UserBean data) {
                        if (errCode == 6) {
                            callLoginAfterRegister(account, password, data);
                        }
                    }

                    @Override
                    public void onSuccess(UserBean response) {
                        callLoginAfterRegister(account, password, response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRegister.setEnabled(true);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (errCode == 6) return;

                        super.onError(errCode, errMsg);

                        RootActivity.start(RegisterOrgActivity.this, 3);
                        finish();
                    }
                });
    }

    private void callLoginAfterRegister(String account, String password, UserBean userBean) {
        // The user bean is flagged as a fresh registration before LoginActivity.handleLoginResult
        // processes it.
        userBean.isRegister = true;
        LoginActivity.handleLoginResult(getActivity(), account, password, userBean, false);
    }

    private void openAgreementWeb(boolean isUserAgreement) {
        String url = isUserAgreement ?
                "http://agreements.example/userAgreement" :
                "http://agreements.example/privacyStatement";

        String title = isUserAgreement ? "星河平台用户服务协议" : "星河隐私声明";

        new WebActivity.Build(url, title).fixedUrl(true).show(this);
    }

    @OnClick({2131296870, 2131296798, 2131296459, 2131296372})
    public void onClick(View view) {
        // Only the code button and the register button run validation first; the notary row opens
        // the selector and expects a result under REQUEST_SELECT_NOTARY.
        switch (view.getId()) {
            case R.id.btnCode:
                // 发送注册验证码
                if (validateAccountAndEmail()) {
                    sendVerificationCode();
                }
                break;
            case R.id.layoutNotary:
                // 选择所要注册的公证处
                ActivityNavigator.startForResult(getActivity(), NotarySelectActivity.class, REQUEST_SELECT_NOTARY);
                break;
            case R.id.button_register:
                // 调用注册接口
                if (validateAllInputs()) {
                    submitRegister();
                }
                break;
            case R.id.ivInvitedCodeTips:
                // The dialog has only a positive button, which opens an external download page in
                // the browser.
                new DialogBuilder().setTitle("温馨提示")
                        .setSubtitle(getString(R.string.download_app_title))
                        .hideNegativeButton()
                        .setMessage(getString(R.string.download_app_content))
                        .setPositiveButton(getString(R.string.download_app), (di, i) -> {
                            AppUtils.openUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.telrevex.cloud");
                        })
                        .show(this);
                break;
        }
    }

    private boolean validateAccountAndEmail() {
        // ToastUtils.showIf shows the message and returns true when its condition holds; here the
        // field's hint text serves as the message.
        if (ToastUtils.showIf(etAccount.length() == 0, etAccount.getHint().toString())) {
            return false;
        }

        // 验证企业邮箱
        String email = etCompanyEmail.getText().toString();
        return !(ToastUtils.showIf(etCompanyEmail.length() == 0, etCompanyEmail.getHint().toString())
                || ToastUtils.showIf(!AppUtils.isEmail(email), "请输入正确的邮箱")
        );
    }

    private boolean validateAllInputs() {
        final String password = etPsw.getText().toString();
        final String username = etAccount.getText().toString();
        // The checks short-circuit, so only the first failure shows a toast. For example, the
        // username "abc12" has length 5 and fails the 6 to 16 check, so the password rules are
        // never reached.
        return !(
                !validateAccountAndEmail()
                        || ToastUtils.showIf(etCode.length() == 0, etCode.getHint().toString())
                        || ToastUtils.showIf(etPsw.length() == 0, etPsw.getHint().toString())
                        || ToastUtils.showIf(etPswCheck.length() == 0, etPswCheck.getHint().toString())
                        || ToastUtils.showIf(tvNotary.getTag() == null || TextUtils.isEmpty(((String) tvNotary.getTag())),
                        tvNotary.getHint().toString())

                        // 验证账号密码
                        || ToastUtils.showIf(username.length() < 6 || username.length() > 16
                        || !AppUtils.isLetterOrDigit(username), "用户名为6~16位字母和数字组合！")
                        || ToastUtils.showIf(password.length() < 6 || password.length() > 16
                        || !AppUtils.isLetterOrDigit(password), "密码为6~16位字母和数字组合！")
                        || ToastUtils.showIf(!TextUtils.equals(password, etPswCheck.getText().toString()), "两次密码输入不一致！")
        );
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The agreement text is read from tvAgreement here, before bindViews runs.
        setupAgreementLinks();
        bindViews();
    }

    @Override
    public void onEvent(int eventID, Object data) {
        switch (eventID) {
            case REQUEST_CLOSE_PAGE:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selection leaves the previous notary name and tag unchanged.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_SELECT_NOTARY:
                // 接收页面返回的数据，并显示在view视图上
                String tvNotaryStr = data == null ? "" : data.getStringExtra("ResultNotaryName");
                String tvNotaryTag = data == null ? "" : data.getStringExtra("ResultNotaryID");
                tvNotary.setText(tvNotaryStr);
                tvNotary.setTag(tvNotaryTag);
                break;
            case REQUEST_CLOSE_PAGE:
                finish();
                break;
        }

    }
}
