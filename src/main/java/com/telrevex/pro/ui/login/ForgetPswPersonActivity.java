/*
 * Resets a personal account's password using a phone number, an SMS code and an image captcha. The
 * send-code button first validates the phone and captcha, then asks the server whether the number
 * is registered, and requests the SMS only on the answer it expects. The countdown starts when the
 * SMS is sent. The submit button checks the same fields plus the SMS code, calls forgetPassword,
 * and on success opens RootActivity with 3. Each button is disabled while its request runs and
 * re-enabled in the callbacks, so a request cannot be fired twice while one is pending.
 */
package com.telrevex.pro.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.RootActivity;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.google.gson.JsonObject;

import common.util.CommonUtils;
import common.util.ToastUtils;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

/**
 * 个人账号忘记/重置密码
 */

public class ForgetPswPersonActivity extends BaseActivity {
    @BindView(R.id.etPhone)
    public EditTextClear etPhone;
    @BindView(R.id.etCode)
    public EditText etCode;
    @BindView(R.id.btnCode)
    public CountdownButton btnCode;
    @BindView(R.id.btnForgetPsw)
    public Button btnForgetPsw;
    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;


    @Override
    public int getLayoutId() {
        return R.layout.forget_psw_person_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Loads a captcha as soon as the screen opens, so that a captcha key exists before the
        // first validation.
        imageCodeView.getCode();
    }


    @OnClick({R.id.btnCode, R.id.btnForgetPsw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCode:
                // Both branches validate first and send a request only when validation passes. The
                // validators show their own toasts on failure.
                if (isPhoneAndImageValid()) {
                    checkPhoneRegistered();
                }
                break;
            case R.id.btnForgetPsw:
                if (isCodeInputValid()) {
                    submitResetPassword();
                }
                break;
        }
    }

    private void checkPhoneRegistered() {
        // The button stays disabled through both requests. On the success path the flow moves to
        // sendSmsCode without re-enabling it, and sendSmsCode's onFinish takes over that job.
        btnCode.setEnabled(false);
        String phone = etPhone.getText().toString();
        HttpClient.create(ApiService.class)
                .checkRegister(phone)
                .compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                // isReg is compared as a string. Only "0" goes on to send the code; any other
                // value shows the toast and re-enables the button.
                if (TextUtils.equals("0", getString(response, "isReg"))) {
                    sendSmsCode(phone);
                } else {
                    ToastUtils.show("该手机尚未注册!");
                    btnCode.setEnabled(true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                btnCode.setEnabled(true);
            }
        });
    }

    private void sendSmsCode(String phone) {
        showLoading("请稍后");
        HttpClient.create(ApiService.class)
                .sendForgetPswCode(phone, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the loading dialog is always hidden
                // here. The button is re-enabled only when it is not in the selected state.
                if (!btnCode.isSelected()) {
                    btnCode.setEnabled(true);
                }
                hideLoading();
            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.show("验证码发送成功");
                btnCode.startCountdown();
            }

        });
    }

    private void submitResetPassword() {
        // Disabled before the request; onFinish re-enables it whatever the outcome.
        btnForgetPsw.setEnabled(false);
        showLoading("正在加载...");
        HttpClient.create(ApiService.class)
                .forgetPassword(etPhone.getText().toString(), etCode.getText().toString())
                .compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                ToastUtils.show(getString(response, "message"));

                // 3 is the same argument LoginActivity.handleLoginResult passes for a frozen
                // account.
                RootActivity.start(ForgetPswPersonActivity.this, 3);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                btnForgetPsw.setEnabled(true);
            }
        });
    }

    private boolean isCodeInputValid() {
        boolean valid = isPhoneAndImageValid();
        String strCode = etCode.getText().toString();
        // The SMS-code check, and its toast, run only if phone and captcha already passed, because
        // && short-circuits. For example "123" fails on length, "12a4" fails the digits-only
        // pattern, and "1234" passes.
        return valid && !ToastUtils.showIf(strCode.length() < 4 || !strCode.matches("[0-9]+"), "请检查验证码输入");
    }

    // 验证 手机号码和 图形码
    private boolean isPhoneAndImageValid() {
        String phone = etPhone.getText().toString();
        // Each check after this one is skipped once failed is true, so only the first problem gets
        // a toast. An empty phone field, for example, shows only the "enter phone number" message.
        boolean failed = ToastUtils.showIf(phone.length() == 0, "请输入手机号码！");
        failed = failed || ToastUtils.showIf(!CommonUtils.isPhoneNumber(phone), "手机号格式不正确！");

        failed = failed || ToastUtils.showIf(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试");
        failed = failed || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        // Runs whether or not validation failed: a missing captcha key triggers a fresh load, so
        // the next attempt can pass.
        if (!imageCodeView.hasImageCodeKey()) {
            imageCodeView.getCode();
        }
        return !failed;
    }
}
