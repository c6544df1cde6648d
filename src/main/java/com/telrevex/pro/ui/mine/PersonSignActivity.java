/*
 * Captures a handwritten signature in landscape, uploads it and registers it for the current user.
 * initView shows any earlier signature passed as fileId and starts loading the user's info.
 * Touches on the signature view turn the save button on or off according to saveEnabled, and clear
 * resets it. Save uploads the drawn bitmap as a file, links the returned file id to the user, and
 * finishes with that id as an OK result. If the user info has not arrived yet, it is fetched first
 * and the save continues from its callback.
 */
package com.telrevex.pro.ui.mine;

import com.common.http.UserApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;

import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import common.app.net.SignatureService;
import core.app.ui.base.BaseActivity;
import com.kit.log.LogUtils;

import com.google.gson.JsonObject;

import helper.util.FileUtils;
import tools.common.MediaUtils;
import common.util.ToastUtils;

import jacky.widget.SignatureView;

import java.io.File;

public class PersonSignActivity extends BaseActivity {

    @BindView(R.id.ivSignature)
    public SignatureView mSignView;
    @BindView(R.id.hint_text)
    public View hintText;
    @BindView(R.id.hint_text2)
    public View hintText2;
    @BindView(R.id.save)
    public TextView tvSave;
    @BindView(R.id.hint_sign)
    public ImageView hintSign;

    /**
     * Null until loadUserInfo succeeds; onSaveClicked uses that to decide whether to fetch first.
     */
    public UserBean user;
    /**
     * False while an existing signature is displayed, so touching the view keeps saving disabled
     * until clear is tapped.
     */
    public boolean saveEnabled = true;

    /**
     * saveAfterLoad carries the save request through the fetch and any retries, so a save started
     * before the user info arrived still completes.
     */
    private void loadUserInfo(final boolean saveAfterLoad) {
        HttpClient.create(UserApi.class).getUserInfo(App.getCurrentUser().id)
                .subscribeOn(HttpClient.scheduler()).subscribe(new ResponseObserver<UserBean>() {
            @Override
            public void onSuccess(UserBean response) {
                user = response;
                if (saveAfterLoad) {
                    saveSignature();
                }
                // A stored signature from the server replaces the preview only while hintSign is
                // still visible, that is before clear has hidden it. An empty handSignImage leaves
                // everything as it is.
                if (hintSign.getVisibility() == View.VISIBLE) {
                    if (TextUtils.isEmpty(user.handSignImage)) return;
                    saveEnabled = false;
                    MediaUtils.loadImage(getActivity(), hintSign, user.handSignImage);
                    hintText.setVisibility(View.GONE);
                    hintText2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();

                new DialogBuilder().setMessage(msg == null ? "加载信息失败" : msg)
                        .setPositiveButton("重试", (dialog, which) -> {
                            showLoading("信息获取中...");
                            loadUserInfo(saveAfterLoad);
                        })
                        .setNegativeButton(null, (dialog, which) -> {
                            onBackPressed();
                        }).show(getActivity());
            }
        });
    }

    /**
     * Returning false lets the signature view still receive the event and draw the stroke.
     */
    private boolean onSignatureTouch(View v, MotionEvent event) {
        updateSaveButton(saveEnabled);
        return false;
    }

    private void updateSaveButton(boolean isEnabled) {
        // Acts only on a change of state, so repeated touches do not redo the work. When saving is
        // disabled, both hint views are shown.
        if (tvSave != null && tvSave.isEnabled() != isEnabled) {
            hintText.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
            hintText2.setVisibility(!isEnabled ? View.VISIBLE : View.GONE);
            tvSave.setEnabled(isEnabled);
            tvSave.setBackgroundResource(isEnabled ? R.drawable.btn_next_bg : R.drawable.btn_next_disable_bg);
        }
    }

    /**
     * The fileId extra is read back in initView to show a signature saved earlier.
     */
    public static void startForResult(Activity activity, String signatureFileId, int requestCode) {
        Intent intent = new Intent(activity, PersonSignActivity.class);
        intent.putExtra("fileId", signatureFileId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startFromFragment(Fragment fragment, String signatureFileId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PersonSignActivity.class);
        intent.putExtra("fileId", signatureFileId);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void onSaveClicked() {
        if (mSignView.isClearEnabled()) {
            ToastUtils.show("请输入内容");
            return;
        }
        // Without user info, the save waits for loadUserInfo(true), which calls saveSignature from
        // its success callback.
        if (user == null) {
            showLoading("信息获取中");
            loadUserInfo(true);
            return;
        }
        saveSignature();
    }

    private void saveSignature() {
        // Any earlier file at the temp path is deleted first so the bitmap is written fresh. A
        // failed write stops before anything is uploaded.
        File tempPic = FileUtils.getTempFile(5);
        tempPic.delete();
        try {
            mSignView.saveBitmap(tempPic.getPath());
        } catch (Exception e) {
            LogUtils.error(e);
            ToastUtils.show("保存失败。" + e.getMessage());
            return;
        }

        showLoading("上传中");
        // Works in two steps: the file upload yields a file id, and only then is that id linked to
        // the current user. The loading indicator is hidden when either step ends.
        MediaUtils.uploadFile(tempPic, new ResponseObserver<String>() {
            @Override
            public void onSuccess(String fileId) {
                HttpClient.create(SignatureService.class).uploadSignature(App.getCurrentUser().id, fileId)
                        .subscribeOn(HttpClient.scheduler()).subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        ToastUtils.show("签名保存成功，请到管家pc端使用签名");
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("fileId", fileId);
                        // The new file id goes back to the caller under the same key the start
                        // helpers use.
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                hideLoading();
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Requested only when not already landscape, since a change of requested orientation can
        // recreate the activity.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return R.layout.person_sign_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        String savedFileId = getIntent().getStringExtra("fileId");
        if (savedFileId != null) {
            saveEnabled = false;
            MediaUtils.loadImage(getActivity(), hintSign, savedFileId);
        }

        // Saving starts disabled; the first touch enables it unless a saved signature is being
        // shown.
        updateSaveButton(false);
        mSignView.setOnTouchListener((v, event) -> onSignatureTouch(v, event));

        loadUserInfo(false);
    }

    @OnClick({R.id.clear, R.id.save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                // Clearing discards any shown signature, so the next touch enables saving again.
                saveEnabled = true;
                hintSign.setVisibility(View.GONE);
                mSignView.clearCanvas();
                updateSaveButton(false);
                break;
            case R.id.save:
                onSaveClicked();
                break;
            default:
                break;
        }
    }
}
