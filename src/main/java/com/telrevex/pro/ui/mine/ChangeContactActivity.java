/*
 * Lets the user change the contact phone number, confirmed by a verification code, while the
 * contact name stays prefilled and locked. initView fills both fields from the launching intent
 * and loads an image code. The code button needs a valid mobile and image code before
 * sendVerificationCode runs. The save button needs every field filled before submitContactChange
 * posts the change. On success the number and name go back to the caller as an OK result, under
 * the same extra keys the activity was started with.
 */
package com.telrevex.pro.ui.mine;

import com.common.http.UserApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import app.lib.util.CryptoUtils;

import common.util.ToastUtils;
import tools.common.ValidatorUtils;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

public class ChangeContactActivity extends BaseActivity {
    @BindView(R.id.tvAccount)
    public TextView tvAccount;
    @BindView(R.id.etPsw)
    public EditTextClear etPsw;
    @BindView(R.id.etName)
    public EditTextClear etName;
    @BindView(R.id.etMobile)
    public EditTextClear etMobile;
    @BindView(R.id.etCode)
    public EditTextClear etCode;
    @BindView(R.id.btnCode)
    public CountdownButton btnCode;
    @BindView(R.id.btnSave)
    public Button btnSave;
    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;

    /**
     * Sends the change with the password encrypted by CryptoUtils and the other three fields as
     * typed. The save button stays disabled until onFinish, so a second tap cannot submit again
     * while the request is open.
     */
    private void submitContactChange() {
        btnSave.setEnabled(false);
        showLoading("请稍后...");
        String psw = CryptoUtils.encrypt(etPsw.getText().toString());
        // Captured as finals so the success callback can hand the submitted values back to the
        // caller.
        final String contact = etMobile.getText().toString();
        final String contactName = etName.getText().toString();
        HttpClient.create(ApiService.class).changeContact(contactName, psw, contact, etCode.getText().toString())
                .subscribeOn(HttpClient.scheduler()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onFinish() {
                super.onFinish();
                btnSave.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onSuccess(Object response) {
                hideLoading();
                ToastUtils.show("手机号已更新");
                // Returns the new values under the extra keys initView reads, so the caller can
                // show them without reloading.
                Intent intent = new Intent();
                intent.putExtra("orgContactNum", contact);
                intent.putExtra("orgContact", contactName);
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    /**
     * Asks the server to send a code to phone, passing along the image code key and the typed
     * image code from imageCodeView.
     */
    private void sendVerificationCode(String phone) {
        btnCode.setEnabled(false);
        showLoading("请稍后");
        HttpClient.create(UserApi.class).sendCode(phone, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .subscribeOn(HttpClient.scheduler()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The button is re-enabled only while it does not report itself selected;
                // otherwise it is left disabled.
                if (!btnCode.isSelected()) btnCode.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onSuccess(Object response) {
                ToastUtils.show("验证码发送成功");
                // The countdown starts only after the server accepted the request, so a failed
                // send leaves the button ready to retry.
                btnCode.startCountdown();
            }
        });
    }

    /**
     * 验证表格
     */
    private boolean isSaveFormValid() {
        // Each showIf in the chain counts as a failure when its condition holds and shows that
        // message, so the || chain stops at the first bad field. With an empty password, only the
        // password hint appears and nothing else is checked.
        return !(ToastUtils.showIf(etPsw.length() == 0, etPsw.getHint().toString())
                || ToastUtils.showIf(etName.length() == 0, etName.getHint().toString())
                || !isMobileAndImageCodeValid()
                || ToastUtils.showIf(etCode.length() == 0, etCode.getHint().toString()));
    }

    /**
     * Shared by both buttons: checks that the mobile is present and well formed, and that an image
     * code was loaded and typed. It shows one message for the first problem and returns false.
     */
    private boolean isMobileAndImageCodeValid() {
        String mobile = etMobile.getText().toString();
        if (ToastUtils.showIf(mobile.length() == 0, "请输入手机号码！")
                || ToastUtils.showIf(!ValidatorUtils.isPhoneValid(mobile), "手机号格式不正确！")
                || ToastUtils.showIf(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码")
        ) {
            // The key is checked again on its own, so a fresh image code is requested whenever
            // none is loaded, even when the failing check was the phone number.
            if (!imageCodeView.hasImageCodeKey()) {
                imageCodeView.getCode();
            }
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.change_contact_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String orgContactNum = intent.getStringExtra("orgContactNum");
        etName.setText(intent.getStringExtra("orgContact"));
        // The name is locked to the value passed in, and its right-hand drawable is turned off.
        etName.setEnabled(false);
        etName.setDrawableRight(false);
        etMobile.setText(orgContactNum);
        // The original number, and below it the account, are also kept as view tags.
        etMobile.setTag(orgContactNum);
        UserBean userBean = App.getCurrentUser();
        if (null != userBean) {
            tvAccount.setText(String.format("当前账号：%s", userBean.userAccount));
            tvAccount.setTag(userBean.userAccount);
        }
        // Fetches an image code up front, since sending a verification code needs its key.
        imageCodeView.getCode();
    }

    @OnClick({R.id.btnCode, R.id.btnSave})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Both validators show their own messages, so a false result only needs to skip
                // the request.
                if (isSaveFormValid()) submitContactChange();
                break;
            case R.id.btnCode:
                // 手机号有效检查
                if (isMobileAndImageCodeValid())
                    sendVerificationCode(etMobile.getText().toString());
                break;
            default:
                break;
        }
    }

}
