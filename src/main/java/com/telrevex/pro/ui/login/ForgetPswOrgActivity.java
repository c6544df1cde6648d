/*
 * Password reset screen for an organization account. The user enters the account, a phone number
 * or email and an image captcha, then an SMS code and the new password twice. Requesting a code
 * and submitting the reset both run checkRequestInput, so the reset checks account, contact and
 * captcha again before its own checks. The new password is encrypted before it is sent; on success
 * the server's message is shown and the screen closes.
 */
package com.telrevex.pro.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import app.lib.util.CryptoUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;

import common.util.ToastUtils;
import common.util.Validator;

import com.google.gson.JsonObject;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

/**
 * 机构账号忘记密码界面
 */
public class ForgetPswOrgActivity extends BaseActivity {
    @BindView(R.id.etAccount)
    public EditTextClear etAccount;
    @BindView(R.id.etPhone)
    public EditTextClear etPhone;
    @BindView(R.id.btnCode)
    public CountdownButton btnCode;
    @BindView(R.id.etCode)
    public EditTextClear etCode;
    @BindView(R.id.etPsw)
    public EditTextClear etPsw;
    @BindView(R.id.etPswCheck)
    public EditTextClear etPswCheck;
    @BindView(R.id.btnForgetPsw)
    public Button btnForgetPsw;
    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;

    @Override
    public int getLayoutId() {
        return R.layout.forget_psw_org_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Loads the first image captcha as soon as the screen opens.
        imageCodeView.getCode();
    }

    @OnClick({R.id.btnCode, R.id.btnForgetPsw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCode:
                if (checkRequestInput()) {
                    sendVerifyCode(etPhone.getText().toString());
                }
                break;
            case R.id.btnForgetPsw:
                if (checkResetInput()) {
                    submitReset();
                }
                break;
        }
    }

    /** 重置密码 */
    private void submitReset(){
        btnForgetPsw.setEnabled(false);
        // Encrypted before the request is built, so only the encrypted form is passed to
        // resetOrgPassword.
        final String password = CryptoUtils.encrypt(etPsw.getText().toString());
        showLoading("请稍后");
        HttpClient.create(ApiService.class)
            .resetOrgPassword(
                etAccount.getText().toString(),
                etPhone.getText().toString(),
                etCode.getText().toString(),
                password
            )
            .compose(HttpClient.applySchedulers())
            .subscribe(new ResponseObserver<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) {
                    hideLoading();
                    btnForgetPsw.setEnabled(true);

                    // The toast text comes from the response's "message" field, not from a fixed
                    // string.
                    ToastUtils.show(ResponseObserver.getString(response, "message"));
                    finish();
                }

                @Override
                public void onFinish() {
                    btnForgetPsw.setEnabled(true);
                    hideLoading();
                }
            });
    }

    /** 发送手机验证码请求 */
    private void sendVerifyCode(String phone){
        // Disabled while the request is pending; onFinish enables it again unless the button is
        // selected.
        btnCode.setEnabled(false);
        showLoading("请稍后");
        HttpClient.create(ApiService.class)
            .sendOrgResetCode(
                etAccount.getText().toString(),
                phone,
                imageCodeView.getImageCodeKey(),
                imageCodeView.getImageCode()
            )
            .compose(HttpClient.applySchedulers())
            .subscribe(new ResponseObserver<Object>() {
                @Override
                public void onSuccess(Object o) {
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

    /** 忘记密码请求手机验证码 检测输入 */
    private boolean checkRequestInput(){
        // The account field's hint doubles as the empty-account message, so the layout must give
        // that field a hint.
        boolean empty1 = ToastUtils.showIf(etAccount.length() == 0, etAccount.getHint().toString());
        boolean empty2 = !empty1 && ToastUtils.showIf(etPhone.length() == 0, "请输入邮箱或手机号");
        String phone = etPhone.getText().toString();
        // hasError ends up true only when every check passes, and that value is returned. Each
        // check runs only if all earlier ones passed: for a contact of "abc", neither mobile nor
        // email, one toast is shown and the captcha checks are skipped.
        boolean hasError = !empty1 &&
            !empty2 &&
            !ToastUtils.showIf(!Validator.isMobile(phone) && !Validator.isEmail(phone), "请输入正确的邮箱或手机号") &&
            !ToastUtils.showIf(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试") &&
            !ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        // Runs even when earlier checks failed, so a missing captcha key is always fetched again.
        if(!imageCodeView.hasImageCodeKey()){
            imageCodeView.getCode();
        }
        return hasError;
    }

    /** 重置密码 检测输入 */
    private boolean checkResetInput(){
        // All request checks run first, then the code, both passwords, the account format and the
        // match. Every '@' is removed from the account first, so an '@' never reaches the
        // Validator.isLetterOrDigit check.
        return checkRequestInput() &&
            !ToastUtils.showIfEmpty(etCode.getText().toString(), etCode.getHint().toString()) &&
            !ToastUtils.showIfEmpty(etPsw.getText().toString(), "请填写新密码") &&
            !ToastUtils.showIfEmpty(etPswCheck.getText().toString(), "请再次输入密码") &&
            !ToastUtils.showIf(!Validator.isLetterOrDigit(etAccount.getText().toString().replace("@", "")), "机构账号错误") &&
            !ToastUtils.showIf(!Validator.isLetterOrDigit(etPsw.getText().toString()), "请输入6-16位数字、英文（区分大小写）的组合") &&
            !ToastUtils.showIf(!TextUtils.equals(etPsw.getText().toString(), etPswCheck.getText().toString()), "两次密码输入不一致");
    }
}
