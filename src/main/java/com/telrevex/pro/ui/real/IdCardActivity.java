/*
 * Collects both sides of an identity card, lets the user check the recognised data, and submits it
 * for verification before starting identity recognition. Tapping either image records which one
 * was tapped, asks for camera and storage permission, and then opens ScanActivity. Each scan
 * result is merged into the shared cardInfo and displayed by fillCardInfo. The recognise button
 * validates the photos, the name, the ID number, the validity period and any stored real-name
 * record, and then submitVerification uploads the data with both photos. A successful upload opens
 * IdentifyActivity, and an OK result from it closes this screen with OK.
 */
package com.telrevex.pro.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CardInfo;
import com.telrevex.pro.bean.RealNameStatus;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.google.gson.JsonObject;

import com.core.net.ApiClient;
import common.app.net.IdentityApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import jacky.utils.PermissionUtils;

import support.util.ImageLoader;
import helper.util.SpUtils;
import common.util.ToastUtils;
import helper.util.ValidationUtils;

import java.io.File;

public class IdCardActivity extends BaseActivity {

    private static final int REQUEST_CAMERA_PERMISSION = 11; // 相机权限
    private static final int REQUEST_PORTRAIT_SCAN = 12; // 人像
    private static final int REQUEST_BACK_SCAN = 13; // 国徽
    /**
     * The request code for IdentifyActivity; an OK result for it ends this activity.
     */
    private static final int REQUEST_IDENTIFY = 14;

    @BindView(R.id.ivIdCardPortrait)
    public ImageView ivIdCardPortrait;
    @BindView(R.id.ivIdCardBack)
    public ImageView ivIdCardBack;
    @BindView(R.id.layoutInfo)
    public View layoutInfo;
    @BindView(R.id.etName)
    public EditText etName;
    @BindView(R.id.etIdNum)
    public EditText etIdNum;
    @BindView(R.id.tvDuration)
    public TextView tvDuration;

    /**
     * The single card record shared by the scans, the name watcher, validation and the upload. It
     * is created in initView and replaced when state is restored.
     */
    private CardInfo cardInfo;
    /**
     * Each file is set only when a scan returns a non-empty image path; the recognise check
     * requires both files to exist on disk.
     */
    private File portraitFile, backFile;
    /**
     * The id of the tapped image, kept across the permission request so the result handler knows
     * which side to scan.
     */
    private int pendingViewId;

    @Override
    public int getLayoutId() {
        return R.layout.id_card_activity;
    }

    public static CardInfo getCardInfo(IdCardActivity activity) {
        return activity.cardInfo;
    }

    private TextWatcher createNameWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                getCardInfo(IdCardActivity.this)
                        .setName(new CardInfo.ItemValue().setValue(etName.getText().toString()));
            }
        };
    }

    /**
     * requestCode chooses which side's image is reloaded, while the info panel and text fields are
     * refreshed for either side. A null info returns without changing anything.
     */
    private void fillCardInfo(CardInfo info, int requestCode) {
        if (info == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PORTRAIT_SCAN:
                if (!TextUtils.isEmpty(info.getPortraitUrl())) {
                    portraitFile = new File(info.getPortraitUrl());
                    ImageLoader.load(this, ivIdCardPortrait, portraitFile.getAbsolutePath());
                }
                break;
            case REQUEST_BACK_SCAN:
                if (!TextUtils.isEmpty(info.getBackUrl())) {
                    backFile = new File(info.getBackUrl());
                    ImageLoader.load(this, ivIdCardBack, backFile.getAbsolutePath());
                }
                break;
        }

        layoutInfo.setVisibility(View.VISIBLE);
        etName.setText(info.getName());
        etIdNum.setText(info.getNum());
        tvDuration.setText(info.getValid());
    }

    /**
     * 调用认证接口
     */
    private void submitVerification(final View view) {
        // The button stays disabled until onFinish, so repeated taps cannot start a second upload
        // while one is running.
        view.setEnabled(false);
        // Sends the text fields together with both photos as multipart parts named faceFile and
        // backFile, built from the paths stored in cardInfo.
        ApiClient.create(IdentityApi.class)
                .verifyIdCard(cardInfo.getName(), cardInfo.getNum(), cardInfo.getSex(), cardInfo.getAddr(),
                        cardInfo.getIssue(), cardInfo.getValid(),
                        ApiClient.createFilePart("faceFile",new File(cardInfo.getPortraitUrl())),
                        ApiClient.createFilePart("backFile",new File(cardInfo.getBackUrl())))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        //身份证校验
                        ToastUtils.show("身份证校验通过");
                        // Stores the verified name on the current user before moving on to
                        // identity recognition.
                        App.getCurrentUser().setPersonName(getCardInfo(IdCardActivity.this).getName());
                        startIdentify();
                    }

                    @Override
                    public void onFinish() {
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * Returns true (no conflict) when there is no user, no stored real-name record, or the record
     * lacks a name or card number. Otherwise the typed name and number must equal the stored ones
     * exactly, and the name is compared first.
     */
    private boolean checkRealNameMatch() {
        UserBean userBean = App.getCurrentUser();
        if (userBean == null) {
            return true;
        }
        if (App.getCurrentUser().faceDetectionStatus == null) {
            return true;
        }

        RealNameStatus realName = App.getCurrentUser().faceDetectionStatus;
        if (TextUtils.isEmpty(realName.name) || TextUtils.isEmpty(realName.cardNo)) {
            return true;
        }
        // The boolean returned by showIf decides the branch, so a name mismatch returns false
        // before the number is compared.
        if (ToastUtils.showIf(!TextUtils.equals(etName.getText().toString(), realName.name), "姓名与实名姓名不一致")) {
            return false;
        }
        if (ToastUtils.showIf(!TextUtils.equals(etIdNum.getText().toString(), realName.cardNo), "身份证号与实名身份证号不一致")) {
            return false;
        }
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        cardInfo = new CardInfo();
        layoutInfo.setVisibility(View.GONE);
        etName.addTextChangedListener(createNameWatcher());
        // The ID number field is filled only from scan results, not by typing.
        etIdNum.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // 退出时关闭自动登录
        SpUtils.put("file_user", "isAutomaticLogin",false);
        // super is not called, so the screen is not simply popped; RootActivity is started with 3
        // instead.
        RootActivity.start(getActivity(), 3);
    }

    @OnClick({R.id.ivIdCardPortrait, R.id.ivIdCardBack, R.id.recognize})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivIdCardPortrait:
            case R.id.ivIdCardBack:
                // Both images share one path here, and pendingViewId tells the permission result
                // which side was tapped.
                pendingViewId = v.getId();
                PermissionUtils.request(this, REQUEST_CAMERA_PERMISSION, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.recognize:
                boolean hasError = false;
                // Expects two dates joined by a hyphen. For example, "2015.01.01-2035.01.01"
                // splits into two yyyy.MM.dd parts; any other number of parts fails the check
                // below.
                String[] dates = tvDuration.getText().toString().split("-");
                // The || chain short-circuits, so the checks run in order and stop at the first
                // failure, showing one message per tap. The real-name match runs last.
                if (ToastUtils.showIf(portraitFile == null || !portraitFile.exists(), "请上传人像页照片")
                        || ToastUtils.showIf(backFile == null || !backFile.exists(), "请上传国徽页照片")
                        || ToastUtils.showIf(etName.length() == 0, "姓名不能为空")
                        || ToastUtils.showIf(etIdNum.length() == 0, "身份证号码不能为空")
                        || ToastUtils.showIf(!ValidationUtils.isIdCardNumber(etIdNum.getText().toString()), "身份证号码格式错误")
                        || ToastUtils.showIf(dates.length != 2 || !ValidationUtils.isValidPeriod(dates[0], dates[1], "yyyy.MM.dd"), "有效期格式错误或已过期，请重新识别")
                        || !checkRealNameMatch()) {
                    hasError = true;
                }

                if (!hasError) {
                        // Copies the current field values into cardInfo just before the upload
                        // reads it.
                        cardInfo.update(etName.getText().toString(), etIdNum.getText().toString());
                        submitVerification(v);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Scanning starts only when all requested permissions are granted. The portrait id
                // opens the front scan, and any other pending id opens the back scan.
                if (PermissionUtils.isAllGranted(permissions, grantResults)) {
                    if (pendingViewId == R.id.ivIdCardPortrait) { // 扫描人像
                        ScanActivity.start(getActivity(), true, REQUEST_PORTRAIT_SCAN);
                    } else { // 扫描国徽
                        ScanActivity.start(getActivity(), false, REQUEST_BACK_SCAN);
                    }
                } else {
                    ToastUtils.show("相机或存储权限未开启");
                }
                break;
        }
    }

    public void startIdentify() {
        IdentifyActivity.startForResult(this, true, true, REQUEST_IDENTIFY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PORTRAIT_SCAN:
                case REQUEST_BACK_SCAN:
                    // The scan returns its card data as a serializable "CardInfo" extra; update
                    // merges it into cardInfo, with the boolean saying which side it came from.
                    CardInfo result = (CardInfo)data.getSerializableExtra("CardInfo");
                    cardInfo.update(result, requestCode == REQUEST_PORTRAIT_SCAN);
                    // Displays the merged record rather than the raw scan result.
                    fillCardInfo(cardInfo, requestCode);
                    break;
                case REQUEST_IDENTIFY:
                    setResult(RESULT_OK);
                    finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the whole card record, image paths included, so the restore step can redisplay
        // both sides.
        outState.putSerializable("CardInfo", cardInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            CardInfo result = (CardInfo)savedInstanceState.getSerializable("CardInfo");
            cardInfo = result;
            // Called once for each side so both images are reloaded from their saved paths; the
            // text fields are simply set twice.
            fillCardInfo(result, REQUEST_PORTRAIT_SCAN);
            fillCardInfo(result, REQUEST_BACK_SCAN);
        }
    }
}
