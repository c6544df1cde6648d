/*
 * Middle step for a single user: it sends a verification code to the phone or email, then checks
 * the entered code with the server before opening the password reset screen. sendCode stores the
 * bizId the server returns. submitCode refuses to run until that bizId exists, so a code must be
 * requested first. Each request disables its button and shows loading until its onFinish runs.
 */
package com.telrevex.pro.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.gson.JsonObject;

import common.util.ToastUtils;

import jacky.widget.CountdownButton;

public class ForgetPswOtherForCodeActivity extends BaseActivity {

  @BindView(R.id.tips)
  public TextView tips;
  @BindView(R.id.accountTips)
  public TextView accountTips;
  @BindView(R.id.account)
  public TextView account;
  @BindView(R.id.etCode)
  public EditText etCode;
  @BindView(R.id.btnCode)
  public CountdownButton btnCode;
  @BindView(R.id.btnNext)
  public Button btnNext;


  /**
   * user comes from the intent. bizId starts null and is set only by a successful sendCode.
   */
  private UserItemBean user;
  private String bizId;
  @Override
  public void initView(Bundle savedInstanceState) {
    Intent intent = getIntent();
    user = (UserItemBean) intent.getSerializableExtra("user");
    // Without a user nothing below can work, so the screen toasts and backs out before touching
    // any view.
    if (user == null) {
      ToastUtils.show("\u8d26\u53f7\u4fe1\u606f\u7a7a");
      onBackPressed();
      return;
    }
    // isShowPhone picks the channel: true gives phone labels and tip, false gives email. The same
    // flag chooses the send target in sendCode.
    if (user.isShowPhone()) {
      accountTips.setText("\u624b\u673a\u53f7\u7801");
      tips.setText(R.string.phone_tip_for_forget_other);
    } else {
      accountTips.setText("\u90ae\u7bb1\u5730\u5740");
      tips.setText(R.string.email_tip_for_forget_other);
    }
    account.setText(user.getBlurAccount());
  }

  @OnClick({R.id.btnCode, R.id.btnNext})
  public void onClick(View v) {
    // Both buttons share this handler, and the view id decides which request runs.
    switch (v.getId()) {
      case R.id.btnCode:
        sendCode();
        break;
      case R.id.btnNext:
        submitCode();
        break;
    }
  }

  /*
  验证验证码
   */
  private void submitCode() {
    String code = etCode.getText().toString();

    if (ToastUtils.showIfEmpty(code, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801")) {
      return;
    }
    // bizId is null until sendCode succeeds, so this blocks verification before any code has been
    // requested.
    if (ToastUtils.showIfEmpty(bizId, "\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801")) {
      return;
    }
    btnNext.setEnabled(false);
    showLoading(getString(R.string.loading));
    // On success, the same code and bizId are passed on because the reset request sends them
    // again.
    String check = user.getAccountValue();

    HttpClient.create(UserApi.class)
      .checkCode(check, code, user.id, bizId)
      .compose(HttpClient.applySchedulers())
      .subscribe(new ResponseObserver<JsonObject>() {

        @Override
        public void onSuccess(JsonObject response) {
          ToastUtils.show("\u9a8c\u8bc1\u6210\u529f");
          ForgetPswOtherForChangedActivity.launch(getActivity(), user, bizId, code);
        }

        @Override
        public void onFinish() {
          hideLoading();
          btnNext.setEnabled(true);
          super.onFinish();
        }
      });
  }


  /*
    发送验证码
     */
  private void sendCode() {
    // Disabled for the duration of the request so the send cannot be fired twice.
    btnCode.setEnabled(false);
    showLoading(getString(R.string.loading));

    String sendValue;
    if (user.isShowPhone()) {
      sendValue = user.phone;
    } else {
      sendValue = user.email;
    }
    HttpClient.create(UserApi.class)
      .sendCode(sendValue, user.id)
      .compose(HttpClient.applySchedulers())
      .subscribe(new ResponseObserver<JsonObject>() {
        @Override
        public void onSuccess(JsonObject response) {
          ToastUtils.show("\u53d1\u9001\u6210\u529f");
          // Kept for submitCode and the reset step. A later successful send replaces it.
          bizId = ResponseObserver.getString(response, "bizId");
          btnCode.startCountdown();
        }

        @Override
        public void onFinish() {
          hideLoading();
          if (!btnCode.isSelected()) {
            //如果倒计时没有开始，就恢复到可点击的状态
            btnCode.setEnabled(true);
          }
          super.onFinish();
        }
      });
  }

  @Override
  public int getLayoutId() {
    return R.layout.forget_psw_other_for_code;
  }

  /**
   * Opened from the account query screen when exactly one user matches.
   */
  public static void launch(Context context, UserItemBean user) {
    Intent intent = new Intent(context, ForgetPswOtherForCodeActivity.class);
    intent.putExtra("user", user);
    context.startActivity(intent);
  }



}
