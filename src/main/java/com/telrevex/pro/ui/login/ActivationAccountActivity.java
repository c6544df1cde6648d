/*
 * Activation screen for the current user: it shows the user's phone number, checks an image
 * captcha, requests an SMS code and sets a new password. The SMS request and the activation both
 * validate input first through ToastUtils checks, which show the message of the first failing rule
 * and stop there. On success the encrypted password goes into preferences, the user object is
 * marked activated and saved, and navigation moves to the root screen. The user is read once in
 * initView and shared by both network calls.
 */
package com.telrevex.pro.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.util.Pair;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import app.lib.util.CryptoUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;

import common.util.PreferenceUtils;
import common.util.ToastUtils;
import common.util.Validator;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

/**
 * 激活账号界面
 */
public class ActivationAccountActivity extends BaseActivity {

    @BindView(R.id.tvActivationTips)
    public TextView tvHint;
    @BindView(R.id.etCode)
    public EditTextClear etCode;
    @BindView(R.id.etPsw)
    public EditTextClear etPsw;
    @BindView(R.id.etPswCheck)
    public EditTextClear etPswCheck;
    @BindView(R.id.btnCode)
    public CountdownButton btnCode;
    @BindView(R.id.btnActivate)
    public Button btnActivate;
    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;

    private UserBean user;

    @Override
    public int getLayoutId() {
        return R.layout.activation_account_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // May be null. The hint then shows an empty number, and both network actions close the
        // screen instead of sending.
        user = App.getCurrentUser();
        // 显示手机号
        tvHint.setText(String.format(getString(R.string.activation_tips), user != null ? user.mobile : ""));
        initTitleBar();
        // 获取图片验证码
        imageCodeView.getCode();
    }

    @Override
    public void onEvent(int eventType, Object param) {
        super.onEvent(eventType, param);
        // Only event type 12 closes the screen, and only while the activity exists and is not
        // already finishing, so a repeated event does not call finish twice.
        if (eventType == 12 && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @OnClick({R.id.btnCode, R.id.btnActivate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCode: // 获取短信验证码
                if (checkImageCode()) {
                    sendVerifyCode();
                }
                break;
            case R.id.btnActivate: // 激活
                if (checkActivationInput()) {
                    activate();
                }
                break;
        }
    }

    /** 校验激活账号请求参数 */
    private boolean checkActivationInput() {
        // The && chain stops at the first failing check, so only one toast appears. The format
        // rule is checked before the match rule, so a badly formed first password is reported even
        // when the two fields also differ.
        return checkImageCode()
            && !ToastUtils.showIfEmpty(etCode.getText().toString(), "请输入短信验证码")
            && !ToastUtils.showIfEmpty(etPsw.getText().toString(), "请填写新密码")
            && !ToastUtils.showIfEmpty(etPswCheck.getText().toString(), "请再次输入密码")
            && !ToastUtils.showIf(!Validator.isLetterOrDigit(etPsw.getText().toString()),"请输入6-16位数字、英文（区分大小写）的组合")
            && !ToastUtils.showIf(!TextUtils.equals(etPsw.getText().toString(), etPswCheck.getText().toString()), "两次密码输入不一致");
    }

    /** 校验图片验证码 */
    private boolean checkImageCode() {
        // The empty-code check is skipped when the key check has already failed (!has &&), so this
        // method shows at most one toast.
        boolean has = ToastUtils.showIf(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试");
        boolean empty = !has && ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        // A missing captcha key triggers a new fetch, whichever toast was shown, so the user can
        // try again.
        if(!imageCodeView.hasImageCodeKey()){
            imageCodeView.getCode();
        }
        return !has && !empty;
    }

    /** 发送手机验证码请求 */
    private void sendVerifyCode(){
        // Without a user or a mobile number there is nowhere to send the code, so the screen
        // closes instead.
        if(user == null || TextUtils.isEmpty(user.mobile)){
            ToastUtils.show("用户数据空");
            finish();
            return;
        }
        btnCode.setEnabled(false);
        showLoading("请稍后");
        HttpClient.create(ApiService.class)
            .sendSmsCode(user.mobile,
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
                    // onFinish runs after success and after failure. The button is enabled again
                    // only while it is not selected; a selected button's state is left to
                    // CountdownButton.
                    if (!btnCode.isSelected()) {
                        btnCode.setEnabled(true);
                    }
                    hideLoading();
                }
            });
    }

    /** 激活账号 */
    private void activate(){
        if(user == null){
            ToastUtils.show("用户数据空");
            finish();
            return;
        }
        showLoading("请稍后...");
        btnActivate.setEnabled(false);
        // 密码加密传输
        final String password = CryptoUtils.encrypt(etPsw.getText().toString());
        HttpClient.create(ApiService.class)
            .activateAccount(user.userId, user.mobile, etCode.getText().toString(), password)
            .compose(HttpClient.applySchedulers())
            .subscribe(new ResponseObserver<Object>() {
                @Override
                public void onSuccess(Object response) {
                    hideLoading();
                    // 保存密码
                    PreferenceUtils.put("file_user", Pair.create("loginPassword", password));
                    // 更新账号状态
                    user.setUserStatus(0);
                    user.isRegister = true;

                    // The status and isRegister changes are made on the shared user object before
                    // this call, so saveUser stores the activated state.
                    App.getInstance().saveUser(user);

                    ToastUtils.show("激活成功");
                    // This reads App.getCurrentUser() after saveUser, so the navigation gets the saved
                    // state.
                    LoginActivity.navigateToRoot(ActivationAccountActivity.this, App.getCurrentUser(), false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs on success and on failure alike, so the button disabled at the start of
                    // activate is always enabled again.
                    btnActivate.setEnabled(true);
                    hideLoading();
                }
            });
    }
}
