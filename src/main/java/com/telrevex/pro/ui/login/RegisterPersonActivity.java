/*
 * Runs personal-account registration: phone, image code, SMS code, notary, password twice and an
 * optional invite code. initView starts location tracking and loads the first image code. Tapping
 * btnCode checks the phone and image code, then requests an SMS code signed with a minute
 * timestamp and carrying the current location. Tapping register runs the full form check and sends
 * the encrypted password to the register API. After that it either returns to RootActivity or,
 * when an invite code was typed, logs in at once and hands the result to LoginActivity. notaryId
 * is shared state: the notary picker or the SMS response fills it, and registration requires it.
 */
package com.telrevex.pro.ui.login;

import core.app.net.ApiService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.web.WebActivity;

import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.common.http.UserApi;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;
import app.lib.util.CryptoUtils;
import app.lib.util.DateUtils;

import common.util.SpanUtils;
import common.util.StringUtils;
import common.util.ToastUtils;

import jacky.widget.CountdownButton;
import jacky.widget.EditTextClear;
import jacky.widget.ImageCodeView;

import java.util.Date;

public class RegisterPersonActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the notary picker's result.
     */
    private static final int REQUEST_SELECT_NOTARY = 11;

    @BindView(R.id.etPhone)
    public EditTextClear etPhone;

    @BindView(R.id.etCode)
    public EditText etCode;

    @BindView(R.id.btnCode)
    public CountdownButton btnCode;

    @BindView(R.id.tvNotary)
    public TextView tvNotary;

    @BindView(R.id.etPsw)
    public EditTextClear etPsw;

    @BindView(R.id.etPswCheck)
    public EditTextClear etPswCheck;

    @BindView(R.id.etInviteCode)
    public EditTextClear etInviteCode;

    @BindView(R.id.button_register)
    public Button btnRegister;

    @BindView(R.id.tvAgreement)
    public TextView tvAgreement;

    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;


    /**
     * Null until a notary is picked or an SMS response supplies one. It is set to "" when the
     * picker returns without data, and validateRegisterForm rejects "" just as it rejects null.
     */
    private String notaryId;
    /**
     * Started in initView. requestSmsCode reads its location, and onHelperResult stops it after
     * the first result.
     */
    private LocationHelper helper;

    @Override
    public int getLayoutId() {
        return R.layout.register_person_activity;
    }

    /**
     * Location starts first so a fix may be ready by the time the user asks for an SMS code. The
     * first image code is loaded here because checkPhoneAndImageCode needs its key.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        helper = new LocationHelper();
        helper.start(this, this::onHelperResult);

        setupAgreementLinks();
        registerEvent();
        imageCodeView.getCode();
    }

    /**
     * Finishes this screen when event 12 arrives; every other event is ignored.
     */
    @Override
    public void onEvent(int event, Object msg) {
        if (event == 12) {
            finish();
        }
    }

    /**
     * Only a successful return from the notary picker changes state. Its name and id extras update
     * tvNotary and notaryId together, and missing data clears both to "".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_NOTARY) {
                String notaryName = "";
                if (data != null) {
                    notaryName = data.getStringExtra("ResultNotaryName");
                }
                if (data != null) {
                    notaryId = data.getStringExtra("ResultNotaryID");
                } else {
                    notaryId = "";
                }
                tvNotary.setText(notaryName);
            }
        }
    }

    /**
     * One handler for all four clickable views, dispatched by view id; the binding class wraps it
     * in a debouncing listener.
     */
    @OnClick({R.id.btnCode, R.id.layoutNotary, R.id.ivInvitedCodeTips, R.id.button_register})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCode:
                // The SMS request goes out only after the phone and image code pass, because the
                // call sends the image code key and value.
                if (checkPhoneAndImageCode()) {
                    requestSmsCode();
                }
                break;

            case R.id.layoutNotary:
                // The chosen notary comes back through onActivityResult under
                // REQUEST_SELECT_NOTARY.
                ActivityNavigator.startForResult(this, NotarySelectActivity.class, REQUEST_SELECT_NOTARY);
                break;

            case R.id.ivInvitedCodeTips:
                // The dialog has only a positive button, which opens a fixed download page through
                // StringUtils.openUrl.
                new DialogBuilder()
                        .setTitle("温馨提示")
                        .setSubtitle(getString(R.string.download_app_title))
                        .hideNegativeButton()
                        .setMessage(getString(R.string.download_app_content))
                        .setPositiveButton(getString(R.string.download_app), (dialog, which) -> {
                            final String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.telrevex.cloud";
                            StringUtils.openUrl(url);
                        })
                        .show(this);
                break;

            case R.id.button_register:
                // validateRegisterForm shows the first failing message and stops, so register is
                // sent only when every field passes.
                if (validateRegisterForm()) {
                    submitRegistration(
                            etPhone.getText().toString(),
                            etCode.getText().toString(),
                            etPsw.getText().toString()
                    );
                }
                break;
        }
    }

    /**
     * Makes the two bracketed titles in the agreement text clickable in the given colour. Tapping
     * the first opens the user agreement and tapping the second opens the privacy statement, both
     * through openAgreement.
     */
    private void setupAgreementLinks() {
        String tips = tvAgreement.getText().toString();
        String bold1 = "《示例平台用户服务协议》";
        String bold2 = "《示例隐私声明》";
        SpanUtils.setClickSpans(tvAgreement, tips, new String[]{bold1, bold2},
                -10051892, new View.OnClickListener[]{
                        view -> onUserAgreementClick(view), view -> onPrivacyClick(view)});
    }

    private void requestSmsCode() {
        // The button is disabled for the whole request so a second SMS request cannot be queued.
        // onFinish decides whether to re-enable it.
        btnCode.setEnabled(false);
        String phone = etPhone.getText().toString();
        // t is the current time formatted to the minute, twelve digits. s is the encrypted value
        // of a fixed prefix followed by t, so both values change once a minute and are sent
        // together.
        String t = DateUtils.format("yyyyMMddHHmm", new Date().getTime());
        String s = CryptoUtils.encrypt("YOUR_SIGN_SALT" + t);
        // The longitude, latitude and address sent with the request are read from the helper at
        // tap time.
        LocationHelper.LocationInfo location = helper.getLocation();
        HttpClient.create(UserApi.class)
                .getSmsCode(phone,
                        t,
                        s,
                        location.getLongitude(),
                        location.getLatitude(),
                        location.getAddress(),
                        imageCodeView.getImageCodeKey(),
                        imageCodeView.getImageCode()
                )
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean response) {
                        // The countdown starts only on success, so a failed request leaves the
                        // button ready for another try.
                        btnCode.startCountdown();
                        // The server's notary is used only while notaryId is still null. A picked
                        // notary, or the "" left by an empty picker result, is not overwritten.
                        if (notaryId == null) {
                            notaryId = response.getOrgId();
                            tvNotary.setText(response.getOrgName());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The button is re-enabled only when isSelected() is false. Otherwise it
                        // stays disabled from the start of the request, after success or failure.
                        if (!btnCode.isSelected()) {
                            btnCode.setEnabled(true);
                        }
                    }
                });
    }

    private void onUserAgreementClick(View v) {
        openAgreement(true);
    }

    private void onPrivacyClick(View v) {
        openAgreement(false);
    }

    /**
     * Stops the helper after its first result, so the screen takes one location result.
     */
    private void onHelperResult(LocationHelper.LocationInfo info) {
        helper.stop();
    }

    /**
     * Logs in with the already encrypted password and the invite code. The response is marked as a
     * fresh registration before LoginActivity.handleLoginResult takes over. If login fails, the
     * user goes to RootActivity the same way as after a registration without an invite code.
     */
    private void registerAndLogin(String phone, String password, String inviteCode) {
        HttpClient.create(ApiService.class)
                .login(phone, password, 2, inviteCode)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean response) {
                        response.isRegister = true;
                        LoginActivity.handleLoginResult(getActivity(), phone, password, response, false);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);

                        RootActivity.start(RegisterPersonActivity.this, 3);
                        finish();
                    }
                });
    }

    /**
     * The register button is locked and relabelled while the request runs. onError restores both,
     * and success leaves it locked because the flow either closes the screen or moves on to login.
     */
    private void submitRegistration(String phone, String code, String psw) {
        showLoading(getString(R.string.loading));
        btnRegister.setEnabled(false);
        btnRegister.setText("注册中...");
        // The token is a fixed prefix joined to the phone: phone "12345" gives "gzyzy12345".
        final String strToken = String.format("%s%s", "gzyzy", phone);
        // The password is encrypted once here, and the same value goes to register and, on the
        // invite-code path, to login.
        final String encoded = CryptoUtils.encrypt(psw);
        final String inviteCode = etInviteCode.getText().toString().trim();
        HttpClient.create(UserApi.class)
                .register(phone, code, encoded, notaryId, strToken, inviteCode)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        ToastUtils.show("注册成功");

                        // An empty invite code ends the flow at RootActivity. A non-empty one
                        // continues into registerAndLogin, with the button text changed to show
                        // login progress.
                        if (TextUtils.isEmpty(inviteCode)) {
                            RootActivity.start(RegisterPersonActivity.this, 3);
                            finish();
                        } else {
                            btnRegister.setText("登录中...");
                            registerAndLogin(phone, encoded, inviteCode);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hiding the loading dialog again here closes it on error too; on success
                        // it was already hidden.
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        btnRegister.setEnabled(true);
                        btnRegister.setText("注册");
                    }
                });
    }

    /**
     * Picks the user agreement or the privacy statement page with its matching title and opens it
     * in WebActivity.
     */
    private void openAgreement(boolean userAgreement) {
        String url = userAgreement ? "http://portal.example/userAgreement" : "http://portal.example/privacyStatement";
        String title = userAgreement ? "示例平台用户服务协议" : "示例隐私声明";
        new WebActivity.Build(url, title).fixedUrl(true).show(this);
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: empty phone,
     * invalid phone, missing image code key, empty image code. Example: phone "123" passes the
     * empty check but fails isPhoneNumber, so only that message shows and ok becomes false.
     */
    private boolean checkPhoneAndImageCode() {
        boolean ok = true;

        String phone = etPhone.getText().toString();
        if (ToastUtils.showIf(phone.length() == 0, "请输入手机号码！")
                || ToastUtils.showIf(!StringUtils.isPhoneNumber(phone), "手机号格式不正确！")
                || ToastUtils.showIf(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIf(imageCodeView.getImageCode().length() == 0, "请输入图形码")) {
            ok = false;
        }

        // 若没有获取图形码key则刷新
        if (!imageCodeView.hasImageCodeKey()) {
            imageCodeView.getCode();
        }
        return ok;
    }

    /**
     * Starts with checkPhoneAndImageCode, then requires an SMS code, a notary, a password of at
     * least 6 characters that passes isLetterAndDigit, and a matching confirmation. Each showIf
     * returns true when it shows its message, so the negation together with && stops at the first
     * failure. Example: password "abc12" has length 5, so the length message shows and the
     * confirmation is never compared.
     */
    private boolean validateRegisterForm() {
        String psw = etPsw.getText().toString();
        return checkPhoneAndImageCode()
                && !ToastUtils.showIf(TextUtils.isEmpty(etCode.getText().toString()), "请输入短信验证码！")
                && !ToastUtils.showIf(TextUtils.isEmpty(notaryId), "请选择公证处！")
                && !ToastUtils.showIf(TextUtils.isEmpty(psw), "请输入密码！")
                && !ToastUtils.showIf(psw.length() < 6 || !StringUtils.isLetterAndDigit(psw),
                "密码为6~16位字母和数字组合！")
                && !ToastUtils.showIf(!TextUtils.equals(psw, etPswCheck.getText().toString()),
                "两次密码输入不一致！");
    }
}
