/*
 * Second step of personal verification. It shows a tip built from the "mobile" extra and starts
 * the resend-code countdown when the screen opens. The code entered is posted through
 * UserApi.submitCode, and a success sets realnameStatus to 9, saves the user, returns RESULT_OK,
 * opens RealNameStatusActivity and finishes. The resend button asks for a new code and restarts
 * the countdown. Views and clicks are bound through PersonalCheckActivity_ViewBinding.
 */
package com.telrevex.pro.ui.real;

import com.common.http.UserApi;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;

import com.core.net.ApiClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;

import common.util.ToastUtils;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;

public class PersonalCheckActivity extends BaseActivity {

    @BindView(R.id.tvCheckTips)
    public TextView tvCheckTips;
    @BindView(R.id.etCode)
    public EditTextClear etCode;
    @BindView(R.id.btnSecondStep)
    public Button btnSecondStep;
    @BindView(R.id.btnCode)
    public CountdownButton btnCode;

    @Override
    public int getLayoutId() {
        return R.layout.personal_check_activity;
    }

    @Override
    public void onBackPressed() {
        // super runs first; when the "back" extra is true, RootActivity is then started with 3.
        super.onBackPressed();
        if (getIntent().getBooleanExtra("back", false)) {
            RootActivity.start(this, 3);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String mobile = getIntent().getStringExtra("mobile");
        // The mobile number from the caller's extra fills the format string's placeholder.
        tvCheckTips.setText(String.format(getString(R.string.personal_check_tips), mobile));
        // The resend button starts disabled, with its countdown already running.
        btnCode.setEnabled(false);
        btnCode.startCountdown();
    }

    @OnClick({R.id.btnCode, R.id.btnSecondStep})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSecondStep:
                // An empty code shows a toast and sends nothing.
                if (isCodeValid()) {
                    submitCode();
                }
                break;
            case R.id.btnCode:
                sendCode();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // The button stays disabled during the request. onFinish re-enables it only if
        // btnCode.isSelected() is false.
        btnCode.setEnabled(false);
        showLoading(getString(R.string.loading));
        ApiClient.create(UserApi.class)
                .sendCode()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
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

    /**
     * 提交验证码
     */
    private void submitCode() {
        // Disabled until onFinish, so repeated taps cannot send overlapping submissions.
        btnSecondStep.setEnabled(false);
        showLoading(getString(R.string.loading));
        ApiClient.create(UserApi.class)
                .submitCode(etCode.getText().toString())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        btnSecondStep.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        UserBean userBean = App.getCurrentUser();
                        // With no current user, success changes nothing: no result is set and the
                        // screen stays open.
                        if (userBean == null) return;
                        userBean.realnameStatus = 9;
                        App.getInstance().saveUser(userBean);
                        setResult(RESULT_OK);
                        ActivityNavigator.start(getActivity(), RealNameStatusActivity.class);
                        finish();
                    }
                });
    }

    /**
     * showIf shows the toast when its condition is true, so an empty field toasts its own hint and
     * returns false.
     */
    private boolean isCodeValid() {
        return !ToastUtils.showIf(etCode.length() == 0, etCode.getHint().toString());
    }
}
