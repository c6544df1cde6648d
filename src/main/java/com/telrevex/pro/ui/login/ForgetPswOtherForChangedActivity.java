/*
 * Final step of recovery: reads the chosen user, the bizId and the verified code from the
 * launching intent, checks the new password and its confirmation, and submits them with
 * resetPassword. Each field is checked when it loses focus and shows an inline tip. Both fields
 * are checked again on submit, where the message is also toasted. The button stays disabled from
 * the click until validation fails or onFinish runs, which blocks repeat submissions while a
 * request is pending.
 */
package com.telrevex.pro.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.common.http.UserApi;
import core.app.ui.base.BaseActivity;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserItemBean;
import com.telrevex.pro.ui.RootActivity;
import com.google.gson.JsonObject;

import common.util.CommonUtils;
import common.util.ToastUtils;

/**
 * 重置密码
 */
public class ForgetPswOtherForChangedActivity extends BaseActivity {

    @BindView(R.id.etPwd)
    public EditText etPwd;
    @BindView(R.id.etConfirm)
    public EditText etConfirm;
    @BindView(R.id.tip1)
    public TextView tip1;
    @BindView(R.id.tip2)
    public TextView tip2;
    @BindView(R.id.btnNext)
    public Button btnNext;

    /**
     * Filled from the extras that launch sets. submitNewPassword reads user.id, so the screen
     * expects to be started through launch with a user.
     */
    private UserItemBean user;
    private String bizId;
    private String code;

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        user = (UserItemBean) intent.getSerializableExtra("user");
        bizId = intent.getStringExtra("bizId");
        code = intent.getStringExtra("code");

        // Losing focus checks the field and shows its tip without a toast. Gaining focus hides the
        // tip while the user edits.
        etPwd.setOnFocusChangeListener((v, hasFocus) -> onPwdFocusChanged(v, hasFocus));
        etConfirm.setOnFocusChangeListener((v, hasFocus) -> onConfirmFocusChanged(v, hasFocus));
        // Both tips start hidden and appear only when a check produces a message.
        tip1.setVisibility(View.GONE);
        tip2.setVisibility(View.GONE);
    }

  @OnClick(R.id.btnNext)
  public void onClick(View v) {
    //check
    CommonUtils.hideKeyboard(getActivity());
    // Disabled before validation and enabled again either by the failure branch below or by
    // onFinish after the request.
    btnNext.setEnabled(false);
    // The || short-circuits, so when the password fails the confirmation is not checked and only
    // tip1 changes. For example, an empty password with a mismatched confirmation shows just the
    // password message.
    if (checkPassword(true) || checkConfirm(true)) {
      btnNext.setEnabled(true);
      return;
    }
    // 合法后，进行操作
    submitNewPassword();
  }

  private void submitNewPassword() {
    showLoading(getString(R.string.loading));
    String newPassword = etPwd.getText().toString();
    // Sends the user's id and account value together with the code and bizId carried over from the
    // verification screen.
    HttpClient.create(UserApi.class)
      .resetPassword(user.id, newPassword, code, bizId, user.getAccountValue())
      .compose(HttpClient.applySchedulers())
      .subscribe(new ResponseObserver<JsonObject>() {
        @Override
        public void onSuccess(JsonObject response) {
          hideLoading();
          ToastUtils.show("\u8bbe\u7f6e\u6210\u529f");
          RootActivity.start(getActivity(), 3);
        }

        @Override
        public void onFinish() {
          btnNext.setEnabled(true);
          hideLoading();
          super.onFinish();
        }
      });
  }

  private void onPwdFocusChanged(View v, boolean hasFocus) {
    if (hasFocus == false) {
      checkPassword(false);
    } else {
      tip1.setVisibility(View.GONE);
    }
  }

  private void onConfirmFocusChanged(View v, boolean hasFocus) {
    if (hasFocus == false) {
      checkConfirm(false);
    } else {
      tip2.setVisibility(View.GONE);
    }
  }

  /**
   * Returns true on error, meaning the confirmation is empty or its text differs from the
   * password. TextUtils.equals compares the characters, so case matters. An empty message means
   * the fields are valid and hides tip2.
   */
  private boolean checkConfirm (boolean shouldToast) {
    String message;
    if (etConfirm.length() == 0) {
      message = "\u8bf7\u518d\u6b21\u8f93\u5165\u5bc6\u7801";
    } else if (!TextUtils.equals(etConfirm.getText(), etPwd.getText())) {
      message = "\u4e0e\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";
    } else {
      message = "";
    }
    showTip(tip2, message, shouldToast);
    return message.length() > 0;
  }

  /**
   * Same contract as checkConfirm. For an invalid password the toast path uses the string
   * resource, while the focus path shows a fixed text, so the two wordings can differ.
   */
  private boolean checkPassword (boolean shouldToast) {
    String message;
    if (etPwd.length() == 0) {
      message = "\u8bf7\u8f93\u5165\u5bc6\u7801";
    } else if (!isPasswordValid()) {
      message = shouldToast ? getString(R.string.other_pwd_tips)
          : "\u53ea\u652f\u63018-16\u4f4d\u82f1\u6587\u3001\u6570\u5b57\u6216\u5e38\u7528\u5b57\u7b26\uff0c\u5b57\u6bcd\u533a\u5206\u5927\u5c0f\u5199";
    } else {
      message = "";
    }

    showTip(tip1, message, shouldToast);
    return message.length() > 0;
  }

  private boolean isPasswordValid() {
        // The rule itself lives in CommonUtils.isValidPassword and is applied to the raw field
        // text.
        return CommonUtils.isValidPassword(etPwd.getText().toString());
  }

  /**
   * An empty tips string hides the label. Any other text shows it, and also toasts it only when
   * shouldToast is set.
   */
  private void showTip (TextView tvTip, String tips, boolean shouldToast) {
    if (tips.length() > 0) {
      tvTip.setVisibility(View.VISIBLE);
      tvTip.setText(tips);
      if (shouldToast) {
        ToastUtils.show(tips);
      }
    } else {
      tvTip.setVisibility(View.GONE);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.forget_psw_other_for_changed_activity;
  }

  /**
   * Entry point after code verification. The extra keys must match the ones initView reads.
   */
  public static void launch(Context context, UserItemBean user, String bizId, String code) {
    Intent intent = new Intent(context, ForgetPswOtherForChangedActivity.class);
    intent.putExtra("user", user);
    intent.putExtra("bizId", bizId);
    intent.putExtra("code", code);
    context.startActivity(intent);
  }
}
