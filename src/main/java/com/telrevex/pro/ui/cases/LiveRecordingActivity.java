/*
 * Records on-site audio as case evidence. A bound RecordService does the recording and reports
 * elapsed time back, while this activity collects a location, fetches a secret key, drives the
 * record button and turns the finished file into an EvidBean. When the service connects, the
 * activity either restores the recording UI or opens the location dialog. A tap then leads through
 * permissions, requestSecretKey and startRecording, and onRecordTick runs until a tap or the time
 * limit calls stopAndSaveRecording, which hands off to uploadEvidence. The key request can only
 * proceed while verifyDialog is open, and every record action needs recordService to be bound.
 */
package com.telrevex.pro.ui.cases;

import com.telrevex.http.ResponseBody;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.SecretKeyBean;
import com.telrevex.pro.bean.UserBean;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.zenvatro.log.Logger;
import app.lib.util.CryptoUtils;
import app.lib.util.DateUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import common.util.StorageUtils;
import common.util.TimeUtils;
import common.util.ToastUtils;

import jacky.widget.LockScreenView;

import java.io.File;

public class LiveRecordingActivity extends BaseActivity {
    /**
     * Location dialog, set only by showVerifyDialog and cleared only by requestSecretKey; whether
     * it is open decides if a key request can go ahead.
     */
    private LocationHelper verifyDialog;
    private String caseId;
    private String groupId;
    private String groupName;
    private String orgId, orgName;
    private String caseFlowId, caseName;

    @BindView(R.id.ivMicro)
    public ImageView ivMicro;
    @BindView(R.id.tvTimeCount)
    public TextView tvTimeCount;
    @BindView(R.id.tvRecordTips)
    public View layoutRecordTips;
    @BindView(R.id.layoutRecord)
    public View layoutRecord;
    @BindView(R.id.tvRecord)
    public TextView tvRecord;
    @BindView(R.id.lock_view)
    public LockScreenView mLockView;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect; a service that is
     * already recording when bound is adopted rather than restarted.
     */
    private RecordService recordService;

    /**
     * Takes the location captured by the dialog, then closes the dialog and clears the field
     * before calling getSecretKey, so that a failure can open a fresh dialog through
     * showVerifyDialog; with no dialog open the call does nothing.
     */
    private void requestSecretKey() {
        if (verifyDialog == null) {
            return;
        }
        LocationHelper.LocationInfo locationInfo = verifyDialog.getLocation();
        verifyDialog.dismiss();
        verifyDialog = null;
        showLoading(getString(R.string.loading));
        CaseApi api = ApiClient.create(CaseApi.class);
        api.getSecretKey(locationInfo.getLongitude(), locationInfo.getLatitude(), locationInfo.getAddress(), orgId)
            .compose(ApiClient.applySchedulers())
            .subscribe(new ResponseObserver<SecretKeyBean>() {
                @Override
                public void onSuccess(SecretKeyBean secretKeyBean) {
                    startRecording(secretKeyBean);
                }

                @Override
                public void onFinish() {
                    hideLoading();
                }

                @Override
                public void onError(int code, String msg) {
                    // Errors that VerifyHelper.handleError does not consume get the default error
                    // handling and then reopen the location dialog so the user can retry.
                    if (!VerifyHelper.handleError(getActivity(), code, 8004)) {
                        super.onError(code, msg);
                        showVerifyDialog();
                    }
                }
            });
    }

    private void showVerifyDialog() {
        // Guarded so that at most one dialog exists and none is shown on a finishing activity.
        if (getActivity() != null && !getActivity().isFinishing() && verifyDialog == null) {
            verifyDialog = new LocationHelper();
            verifyDialog.show(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session; on API 26 and later the navigation bar is
        // also hidden in sticky immersive mode with a light status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public boolean checkStatus() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The extra keys differ from the field names: index is the case id, type the group id,
        // text the group name, back the case flow id and title the case name, so callers must use
        // these keys.
        Intent intent = getIntent();
        caseId = intent.getStringExtra("index");
        groupId = intent.getStringExtra("type");
        groupName = intent.getStringExtra("text");
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        caseFlowId = intent.getStringExtra("back");
        caseName = intent.getStringExtra("title");
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_recording_activity;
    }

    @Override
    public Class<? extends Service> getServiceClass() {
        return RecordService.class;
    }

    @Override
    public ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RecordService.LocalBinder binder = (RecordService.LocalBinder) service;
                // bindActivity hands this activity to the service and returns the service; if it
                // is already recording, the recording UI is restored instead of asking for a
                // location again.
                recordService = binder.bindActivity(LiveRecordingActivity.this);
                if (recordService != null && recordService.isRecording()) {
                    showRecordingUi();
                } else {
                    showVerifyDialog();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                recordService = null;
            }
        };
    }

    @OnClick(R.id.layoutRecord)
    public void onClick(View v) {
        // A tap is ignored while recordService is unbound; it is null until the connection is
        // made and after a disconnect.
        if (recordService == null) {
            return;
        }
        // While recording, a displayed time of 00:00:00 or 00:00:01 only shows a refusal toast;
        // any later time stops the recording, and true is passed so the activity finishes after
        // the upload.
        if (recordService.isRecording()) {
            String current = tvTimeCount.getText().toString();
            if (current.equals("00:00:00") || current.equals("00:00:01")) {
                ToastUtils.show("不足一秒，无法结束录音");
            } else {
                stopAndSaveRecording(true);
            }
        } else if (super.checkStatus()){
            // A recording starts only after the base status check passes and permissions are
            // granted, and only then is the secret key requested.
            recordService.requestPermissions(this, () -> onPermissionGranted());
        }
    }

    private void onPermissionGranted() {
        requestSecretKey();
    }

    /**
     * Called with the remaining countdown and the elapsed time, which is shown and stored as the
     * view's tag. At a countdown of exactly 300 the text turns red, and at zero or below the
     * recording stops. A normal timeout shows the limit toast and finishes the activity; a
     * low-battery stop passes false, so there is no toast and the activity stays open.
     */
    public void onRecordTick(int countdown, int startTimestamp, boolean isLowBattery) {
        Logger.logTime(countdown, startTimestamp);
        if (countdown == 300) {
            tvTimeCount.setTextColor(Color.RED);
        }
        tvTimeCount.setText(TimeUtils.toHourMinuteSecond(startTimestamp));
        tvTimeCount.setTag(startTimestamp);
        if (countdown <= 0) {
            if (!isLowBattery) {
                ToastUtils.show("已达到最大录制时长1小时，录制结束");
            }
            stopAndSaveRecording(!isLowBattery);
        }
    }

    private void startRecording(SecretKeyBean secretKeyBean) {
        // The file is named xcly plus the server start time as a 14-digit yyyyMMddHHmmss stamp
        // plus .mp3; stopAndSaveRecording later rebuilds the path and the evidence name from this
        // fileName and liveRecordDir.
        secretKeyBean.fileName = String.format("xcly%s.mp3",
            DateUtils.format("yyyyMMddHHmmss", secretKeyBean.getStartTime()));
        secretKeyBean.liveRecordDir = StorageUtils.getRecordDir().getAbsolutePath();
        secretKeyBean.caseId = caseId;
        secretKeyBean.groupId = groupId;
        secretKeyBean.groupName = groupName;
        showRecordingUi();
        // startService makes the service a started one, so it keeps running independently of the
        // binding; startRecording on the next line uses recordService as already bound.
        startService(new Intent(LiveRecordingActivity.this, RecordService.class));
        recordService.startRecording(secretKeyBean);
    }

    private void showRecordingUi() {
        layoutRecord.setBackgroundResource(R.drawable.bg_pink_recording_btn_round);
        tvRecord.setText("结束录音");
        Drawable micro = ContextCompat.getDrawable(this, R.mipmap.microphone_white);
        // setCompoundDrawables draws nothing without bounds, so the bounds are set from the
        // drawable's own size.
        micro.setBounds(0, 0, micro.getIntrinsicWidth(), micro.getMinimumHeight());
        tvRecord.setCompoundDrawables(micro, null, null, null);
        layoutRecordTips.setVisibility(View.VISIBLE);
        ivMicro.setVisibility(View.GONE);
    }

    /**
     * Stops the recording and the started service, then builds the evidence record from the
     * service's SecretKeyBean. The duration is copied verbatim from the on-screen time text, and
     * the name is fileName with .mp3 removed.
     */
    private void stopAndSaveRecording(boolean isSelfStop) {
        recordService.stopRecording();
        SecretKeyBean secretKeyBean = recordService.getSecretKeyBean();
        stopService(new Intent(this, RecordService.class));
        EvidBean evidBean = new EvidBean();
        evidBean.evidType = 8;
        evidBean.startTime = secretKeyBean.getStartTime();
        evidBean.duration = tvTimeCount.getText().toString();
        evidBean.finishTime = System.currentTimeMillis();
        evidBean.localPath = new File(secretKeyBean.liveRecordDir, secretKeyBean.fileName).getPath();
        evidBean.evidId = secretKeyBean.fileId;
        evidBean.evidName = secretKeyBean.fileName.replace(".mp3", "");
        evidBean.caseFlowId = caseFlowId;
        evidBean.caseName = caseName;
        UserBean userBean = App.getCurrentUser();
        // Without a current user the org name and user fields stay unset, while orgId below is
        // still filled in.
        if (userBean != null) {
            evidBean.setOrgName(orgName);
            evidBean.userId = userBean.userId;
            evidBean.createUserName = userBean.getNotaryName();
        }
        evidBean.orgId = orgId;
        // The MD5 of the local file computed here is reused both in the submit request and in the
        // encrypted fallback.
        evidBean.fileMd5 = CryptoUtils.FileDigest.md5(new File(evidBean.localPath));
        evidBean.caseId = secretKeyBean.caseId;
        evidBean.groupId = secretKeyBean.groupId;
        evidBean.setGroupName(secretKeyBean.groupName);
        uploadEvidence(evidBean, isSelfStop);
    }

    /**
     * Submits fileId and MD5 and saves the evidence locally in every outcome. tips is null only
     * when the server reports success; on a failed code or a request error it holds the
     * fileMd5/fileId JSON encrypted with the app key.
     */
    private void uploadEvidence(final EvidBean finalEvidBean, final boolean isSelfStop) {
        final JsonObject response = new JsonObject();
        response.addProperty("fileMd5", finalEvidBean.fileMd5);
        response.addProperty("fileId", finalEvidBean.evidId);
        final String json = response.toString();
        showLoading(getString(R.string.loading));
        CaseApi caseApi = ApiClient.create(CaseApi.class);
        caseApi.submitEvidence(finalEvidBean.evidId, finalEvidBean.fileMd5)
            .map(new Function<ResponseBody<JsonObject>, Object>() {
                @Override
                public Object apply(ResponseBody<JsonObject> uploadFileResponse) throws Exception {
                    String tips = null;
                    if (!ResponseObserver.isSuccess(uploadFileResponse.code)) {
                        tips = CryptoUtils.TextCrypto.encrypt(json, App.getEncryptKey());
                    }
                    EvidBean.saveEvidBeanToDB(finalEvidBean, tips);
                    return uploadFileResponse;
                }
            }).doOnError(uploadFileResponse -> {
            String tips = CryptoUtils.TextCrypto.encrypt(json, App.getEncryptKey());
            EvidBean.saveEvidBeanToDB(finalEvidBean, tips);
        }).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onFinish() {
                super.onFinish();
                ToastUtils.show("录音取证成功");
                hideLoading();
                // Only a user-initiated stop sets RESULT_OK and closes the screen; a low-battery
                // stop leaves the activity open.
                if (isSelfStop) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onSuccess(Object uploadFileResponse) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // While recording, the task is moved to the back instead of finishing, so the started
        // service keeps recording and a later binding restores the UI.
        if (recordService != null && recordService.isRecording()) {
            // 移动的后台
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // hardware keys are remapped to the app's own codes first
        keyCode = VerifyHelper.mapKeyCode(keyCode);
        // The codes are the remapped values: 202 toggles the lock view, 203 acts like a tap on the
        // record button, and back is swallowed while locked; every other key reaches super with
        // the remapped code.
        if (keyCode == 202) {
            mLockView.toggleLock();
            return true;
        } else if (keyCode == 203) {
            // 录音
            onClick(layoutRecord);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLockView.isLocked()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
