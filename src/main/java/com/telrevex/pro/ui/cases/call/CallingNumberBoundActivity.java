/*
 * Binds a new calling number through phone verification: the user enters a number, requests a
 * code, then submits both. Each server call disables its button and shows a loading view. It turns
 * the server's numeric code into a message in a ResponseBody tagged with a request name, and
 * re-enables the button on failure. A successful binding (code 5) returns the number under the
 * back extra with RESULT_OK and closes the screen.
 */
package com.telrevex.pro.ui.cases.call;

import com.telrevex.http.ResponseBody;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import jacky.utils.AppUtils;
import common.util.ToastUtils;

import jacky.widget.CountdownButton;

public class CallingNumberBoundActivity extends BaseActivity {

    @BindView(R.id.et_input)
    public EditText etInput;
    @BindView(R.id.btnSendCode)
    public CountdownButton btnCodeSend;
    @BindView(R.id.et_code)
    public EditText etCode;
    @BindView(R.id.btn)
    public Button btn;

    @Override
    public int getLayoutId() {
        return R.layout.calling_number_bound_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    private void submitBinding(String phone, String code) {
        // The button stays disabled until finishBinding or onError re-enables it, so a second
        // submit can't start mid-request.
        showLoading("正在验证...");
        btn.setEnabled(false);
        ApiClient.create(CaseApi.class)
                .checkCallingNumber(phone, code)
                .map(v -> {
                    ResponseBody result = new ResponseBody();
                    result.code = v.code;
                    result.url = "checkCallingNumberCode";
                    // 1 is a failure, 3 a wrong code and 5 a success; any other code keeps the
                    // server's own message.
                    switch (v.code) {
                        case 1://失败
                            result.message = "请求失败，请重试！";
                            break;
                        case 3://验证码错误
                            result.message = "验证码错误,请重新输入!";
                            break;
                        case 5://成功
                            result.message = "绑定成功！";
                            break;
                        default:
                            result.message = v.message;
                            break;
                    }
                    runOnUiThread(() -> finishBinding(v.code, phone));
                    return result;
                })
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object value) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // On error, the loading view and the button are restored here.
                        super.onError(code, message);
                        hideLoading();
                        btn.setEnabled(true);
                    }
                });
    }

    @OnClick({R.id.btnSendCode, R.id.btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendCode://发送验证码
                if (isPhoneInputValid())
                    requestVerifyCode(etInput.getText().toString());
                break;
            case R.id.btn://绑定号码
                if (isBindingInputValid())
                    submitBinding(etInput.getText().toString(), etCode.getText().toString());
                break;
        }
    }

    private void finishBinding(int code, String phone) {
        hideLoading();
        // Any code but 5 keeps the screen open with the button enabled for another try.
        if (code != 5) {
            btn.setEnabled(true);
        } else {
            Intent i = new Intent();
            // The caller reads the bound number from the back extra.
            i.putExtra("back", phone);
            //绑定成功
            setResult(RESULT_OK, i);
            ToastUtils.show("绑定成功");
            finish();
        }
    }

    private boolean isPhoneInputValid() {
        // Each check passes only when showIf returns false. && stops at the first check that
        // doesn't, so later messages are not shown.
        return !ToastUtils.showIf(etInput.length() == 0, "请输入手机号")
                && !ToastUtils.showIf(!AppUtils.isPhoneNumber(etInput.getText().toString()), "请输入正确手机号码");
    }

    private boolean isBindingInputValid() {
        // Adds code checks to the phone checks: a code must have at least 4 characters, so "123"
        // is rejected and "1234" passes.
        return isPhoneInputValid()
                && !ToastUtils.showIf(etCode.length() == 0, "请输入验证码")
                && !ToastUtils.showIf(etCode.length() < 4, "请检查验证码输入");
    }

    private void requestVerifyCode(String phone) {
        showLoading("请稍后...");
        // The send button stays disabled on success while the countdown runs; errors other than
        // code 6 re-enable it.
        btnCodeSend.setEnabled(false);
        ApiClient.create(CaseApi.class)
                .sendCallingNumberCode(phone)
                .compose(HttpClient.applySchedulers())
                .map(v -> {
                    ResponseBody result = new ResponseBody();
                    result.code = v.code;
                    result.url = "getCallingNumberCode";
                    switch (v.code) {
                        case 1://失败
                            result.message = "请求失败，请重试！";
                            break;
                        case 5://号码已被绑定
                            result.message = "该号码已被绑定！";
                            break;
                        case 6://发送成功
                            btnCodeSend.startCountdown();
                            result.message = "验证码发送成功";
                            break;
                        default:
                            result.message = v.message;
                            break;
                    }
                    return result;
                }).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onSuccess(Object value) {

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (code != 6)
                    btnCodeSend.setEnabled(true);
            }

            @Override
            public void onFinish() {
                // The loading view is hidden in onFinish rather than in each outcome.
                super.onFinish();
                hideLoading();
            }
        });
    }
}
