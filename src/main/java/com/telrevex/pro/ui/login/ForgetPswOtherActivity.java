/*
 * First step of password recovery: it takes an account identifier and an image captcha, asks the
 * server for matching users and opens the next screen according to how many come back. initView
 * labels the captcha widget and loads a first code. The button click runs submitAccountQuery,
 * which validates the input, shows a loading dialog and calls queryUsers. When the request ends,
 * onFinish hides the dialog and loads a new captcha, so a retry always has a new key.
 */
package com.telrevex.pro.ui.login;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.common.http.UserApi;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserItemBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import common.util.ToastUtils;

import jacky.widget.ImageCodeView;

import java.util.ArrayList;

public class ForgetPswOtherActivity extends BaseActivity {

    @BindView(R.id.etAccount)
    public EditText etAccount;

    @BindView(R.id.imageCodeView)
    public ImageCodeView imageCodeView;

    @Override
    public void initView(Bundle savedInstanceState) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The title is two colored spans: a red asterisk followed by the label in dark gray.
        ssb.append(VerifyHelper.colorText("*", 0xFFFA5A5A));
        ssb.append(VerifyHelper.colorText("\u56fe\u5f62\u7801", 0xFF404040));
        imageCodeView.setTitle(ssb);
        imageCodeView.setInputHint("\u8bf7\u8f93\u5165");
        // Requests the first captcha at once so that a key normally exists before the user
        // submits.
        imageCodeView.getCode();
    }

    @OnClick(R.id.btnNext)
    public void onClick(View v) {
        submitAccountQuery();
    }

    private void submitAccountQuery() {
        //check input
        String account = etAccount.getText().toString();
        String imageCodeKey = imageCodeView.getImageCodeKey();
        String imageCode = imageCodeView.getImageCode();
        // A missing key means the captcha never loaded, so a reload starts here. The key check
        // below still stops this submission, and the user submits again once the image arrives.
        if (imageCodeKey == null || imageCodeKey.length() == 0) {
            imageCodeView.getCode();
        }
        // Each check toasts its message and returns at the first empty value, in the order
        // account, captcha key, captcha text.
        if (ToastUtils.showIfEmpty(account, "\u8bf7\u8f93\u5165\u7528\u6237\u540d/\u624b\u673a\u53f7/\u90ae\u7bb1/\u8bc1\u4ef6\u53f7")) {
            return;
        }
        if (ToastUtils.showIfEmpty(imageCodeKey, "\u56fe\u5f62\u7801\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")) {
            return;
        }
        if (ToastUtils.showIfEmpty(imageCode, "\u8bf7\u8f93\u5165\u56fe\u5f62\u7801")) {
            return;
        }
        showLoading(getString(R.string.loading));
        HttpClient.create(UserApi.class)
                .queryUsers(account, imageCodeKey, imageCode)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        // Parses the userList array into UserItemBean items. When the key is
                        // absent, get returns null and Gson yields a null list, which the next
                        // branch treats as no match.
                        ArrayList<UserItemBean> result = (ArrayList<UserItemBean>) new Gson()
                                .fromJson(response.get("userList"),
                                        new TypeToken<ArrayList<UserItemBean>>() {}.getType());
                        // Routing by count: with none it toasts and stays here, with exactly one
                        // it goes straight to code verification for that user, and with two or
                        // more it opens the picker with the whole list.
                        if (result == null || result.size() == 0) {
                            ToastUtils.show("\u672a\u67e5\u8be2\u5230\u8d26\u53f7");
                        } else if (result.size() == 1) {
                            ForgetPswOtherForCodeActivity.launch(getActivity(), result.get(0));
                        } else {
                            ForgetPswOtherForMultiActivity.launchWithUsers(getActivity(), result);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                        // Loads a new captcha after every finished query, so a second attempt does
                        // not resend the key and code the server has already seen.
                        imageCodeView.getCode();
                        super.onFinish();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.forget_psw_other_activity;
    }
}
