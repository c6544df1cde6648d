/*
 * First step of personal real-name verification. It collects the real name, bank card number, ID
 * card number and mobile, checks them in order, and posts them through UserApi.submitRealName. On
 * success it stores the name on the current user and opens PersonalCheckActivity for a result,
 * passing the mobile number. When that screen returns RESULT_OK, this one returns RESULT_OK too
 * and finishes, so the result reaches this screen's own caller.
 */
package com.telrevex.pro.ui.real;

import com.common.http.UserApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;

import com.core.net.ApiClient;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;

import common.util.CommonUtils;
import common.util.ToastUtils;

import jacky.widget.EditTextClear;

public class PersonalRealNameActivity extends BaseActivity {
    /**
     * Request code for PersonalCheckActivity, matched in onActivityResult.
     */
    private static final int REQUEST_PERSONAL_CHECK = 12;
    @BindView(R.id.etRealName)
    public EditTextClear etRealName;
    @BindView(R.id.etBankNum)
    public EditTextClear etBankNum;
    @BindView(R.id.etIdCard)
    public EditTextClear etIdCard;
    @BindView(R.id.etMobile)
    public EditTextClear etMobile;
    @BindView(R.id.btnFirstStep)
    public Button btnFirstStep;

    @Override
    public int getLayoutId() {
        return R.layout.personal_real_name_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @OnClick(R.id.btnFirstStep)
    public void onClick(View view) {
        if (view.getId() == R.id.btnFirstStep) {
            if (isInputValid()) {
                submitRealName();
            }
        }
    }

    private void submitRealName() {
        // Disabled until onFinish, so repeated taps cannot send duplicate submissions.
        btnFirstStep.setEnabled(false);
        showLoading(getString(R.string.loading));
        // mobile and realName are read before the request, so the success callback uses the
        // submitted values even if the fields are edited meanwhile.
        String mobile = etMobile.getText().toString();
        String realName = etRealName.getText().toString();
        ApiClient.create(UserApi.class)
                .submitRealName(realName,
                        etIdCard.getText().toString(),
                        etBankNum.getText().toString(),
                        mobile)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnFirstStep.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        ToastUtils.show("请求成功");
                        UserBean userBean = App.getCurrentUser();
                        if (userBean != null) {
                            userBean.setPersonName(realName);
                            App.getInstance().saveUser(userBean);
                        }
                        Intent intent = new Intent(getActivity(), PersonalCheckActivity.class);
                        intent.putExtra("mobile", mobile);
                        // This screen stays open under the check screen and waits for its result.
                        startActivityForResult(intent, REQUEST_PERSONAL_CHECK);
                    }
                });
    }

    private boolean isInputValid() {
        // Empty-field checks come first (name, bank, ID, mobile), each toasting its hint, followed
        // by the ID and phone format checks. Because || short-circuits, only the first failure is
        // toasted: an empty name with a bad phone shows only the name hint.
        return !(ToastUtils.showIf(etRealName.length() == 0, etRealName.getHint().toString())
                || ToastUtils.showIf(etBankNum.length() == 0, etBankNum.getHint().toString())
                || ToastUtils.showIf(etIdCard.length() == 0, etIdCard.getHint().toString())
                || ToastUtils.showIf(etMobile.length() == 0, etMobile.getHint().toString())

                || ToastUtils.showIf(!CommonUtils.isValidIdCard(etIdCard.getText().toString()), "请输入正确的身份证号")
                || ToastUtils.showIf(!CommonUtils.isValidPhone(etMobile.getText().toString()), "手机号格式不正确！")
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves this screen open for editing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PERSONAL_CHECK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first; when the "back" extra is true, RootActivity is then started with 3.
        super.onBackPressed();
        if (getIntent().getBooleanExtra("back", false)) {
            RootActivity.start(this, 3);
        }
    }
}
