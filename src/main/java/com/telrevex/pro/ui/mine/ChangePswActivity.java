/*
 * Changes the signed-in user's password, then logs out. A tap on the button runs
 * validatePasswordForm, which stops at the first problem with a message. Only then does
 * submitNewPassword reject an unchanged password, encrypt both values and send them with the
 * username. The window is marked secure so its contents are kept out of screenshots and non-secure
 * displays.
 */
package com.telrevex.pro.ui.mine;

import com.common.http.UserApi;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;

import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import app.lib.util.CryptoUtils;
import common.util.ToastUtils;
import tools.common.ValidatorUtils;

import jacky.widget.EditTextClear;

import java.util.Objects;

public class ChangePswActivity extends BaseActivity {
    @BindView(R.id.etCurrPsw)
    public EditTextClear etCurrPsw;
    @BindView(R.id.etNewPsw)
    public EditTextClear etNewPsw;
    @BindView(R.id.etPswCheck)
    public EditTextClear etPswCheck;
    @BindView(R.id.btnChangePsw)
    public Button btnChangePsw;

    //提交修改密码
    private void submitNewPassword() {
        String oldPassword = etCurrPsw.getText().toString();
        String newPassword = etNewPsw.getText().toString();
        // Compared in plain text before encryption. The form was already validated, so both values
        // are non-empty here.
        if (Objects.equals(oldPassword, newPassword)) {
            ToastUtils.show("新密码不能与旧密码一致");
            return;
        }
        showLoading(getString(R.string.loading));
        btnChangePsw.setEnabled(false);

        // Assumes a logged-in user. A null App.getCurrentUser() would throw here.
        final String username = App.getCurrentUser().username;
        // Both passwords are sent only in encrypted form.
        oldPassword = CryptoUtils.encrypt(oldPassword);
        newPassword = CryptoUtils.encrypt(newPassword);

        HttpClient.create(UserApi.class).changePassword(username, oldPassword, newPassword)
                .subscribeOn(HttpClient.scheduler())
                .subscribe(new ResponseObserver<Object>() {
                    // Runs after either outcome, so the button comes back even when the change
                    // fails.
                    @Override
                    public void onFinish() {
                        hideLoading();
                        btnChangePsw.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        ToastUtils.show("密码修改成功，请重新登录!");
                        // Success ends the session, so the user must log in again with the new
                        // password.
                        App.logout("", 2);
                    }
                });
    }

    /**
     * 检测新密码是否合法
     */
    private boolean checkNewPasswordFormat() {
        // Returns true when the format is wrong, matching the other showIf checks in
        // validatePasswordForm. A five-character entry fails on length alone; anything longer must
        // still pass ValidatorUtils.isPasswordValid.
        String pwd = etNewPsw.getText().toString();
        return ToastUtils.showIf(etNewPsw.length() < 6 || !ValidatorUtils.isPasswordValid(pwd),
                String.format("密码格式错误：%s", etNewPsw.getHint().toString()));
    }

    /**
     * 验证表单
     */
    private boolean validatePasswordForm() {
        // The order decides which message appears: current password, new password format,
        // confirmation present, then the two new entries equal. Only the first failure is shown.
        return !(ToastUtils.showIf(etCurrPsw.length() == 0, etCurrPsw.getHint().toString())
                || checkNewPasswordFormat()
                || ToastUtils.showIf(etPswCheck.length() == 0, etPswCheck.getHint().toString())
                || ToastUtils.showIf(!etNewPsw.getText().toString().equals(etPswCheck.getText().toString()), "两次密码输入不一致"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.change_psw_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @OnClick({R.id.btnChangePsw})
    public void onClick(View view) {
        if (view.getId() == R.id.btnChangePsw && validatePasswordForm()) {
            submitNewPassword();
        }
    }

}
