/*
 * Records a local video as evidence for a case and registers it with the server. Intent extras
 * supply the case, group, org and flow ids. initView derives a recording limit from free storage,
 * and starting a recording fetches a server config that may lower that limit before a
 * MediaRecorder is set up on the preview camera and a one-second timer begins. A stop comes from
 * user confirmation, onPause or a recorder limit event; it tears down the recorder and timer, then
 * a chain hashes the file, builds an EvidBean and info JSON, uploads the metadata and saves the
 * evidence locally whether that call returns or errors. The static recording flag is state shared
 * by these steps: it gates stopping and is exposed through isRecording.
 */
package com.telrevex.pro.ui.cases;

import com.telrevex.http.ResponseBody;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import lib.core.dialog.EvidenceDialogs;
import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import common.core.module.LocationHelper;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.kit.log.LogUtils;
import app.lib.util.DateUtils;
import lib.tools.util.crypto.CipherUtils;
import app.lib.util.CryptoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import common.util.ToastUtils;
import jacky.utils.AppUtils;
import base.util.ReleaseUtils;
import com.lib.util.PermissionHelper;
import common.util.TimeUtils;
import helper.util.FileUtils;

import jacky.widget.camera.CameraPreviewView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TakeVideoActivity extends BaseActivity {

    /**
     * Fixed frame size passed to MediaRecorder.setVideoSize; the encoder bit rate is set
     * separately in startMediaRecorder.
     */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    /**
     * Static, so it outlives a single activity instance. onCreate resets it, startMediaRecorder
     * sets it just before start(), and stopVideo clears it. Volatile makes the latest write
     * visible to any thread reading it through isRecording.
     */
    private static volatile boolean recording;

    @BindView(R.id.button_start_and_stop)
    public View mBtnRecord; //按钮摄像
    @BindView(R.id.iv_carema_light)
    public ImageView mCameraLight;
    @BindView(R.id.camera_view)
    public CameraPreviewView mCameraPreviewView;
    @BindView(R.id.iv_carema_switch)
    public ImageView mCameraSwitch;
    @BindView(R.id.tv_video)
    public TextView mTvRecord;
    @BindView(R.id.tv_time)
    public TextView textViewTime;
    private String caseId;
    private String caseName;
    private String groupName;
    private String groupId;
    private String orgId;
    private String orgName;
    private String caseFlowId;

    /**
     * Recording limit in seconds. It holds Integer.MAX_VALUE only until initView computes it from
     * free storage, and the recording-config response may lower it further.
     */
    private int maxDurationSeconds = Integer.MAX_VALUE;
    /**
     * Holds the timer tick at which the time label turns red, set to maxDurationSeconds - 300 at
     * start. For example, a 1800 s limit turns the label red at tick 1500; a limit under 300 s
     * gives a negative value that no tick matches.
     */
    private int elapsedSeconds;
    /**
     * Subscription of the on-screen timer. stopVideo uploads only when this is non-null, which
     * happens only after the recorder actually started.
     */
    private volatile Disposable timerDisposable;

    private PermissionHelper permissionHelper;

    /**
     * Lets other components ask whether a recording is in progress, independent of any one
     * instance.
     */
    public static boolean isRecording() {
        return recording;
    }

    @Override
    public int getLayoutId() {
        return R.layout.take_video_activity;
    }

    @Override
    public boolean isTitleBarVisible() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extras keep the caller's key names: the case id arrives under "index", the group id
        // under "type", the group name under "text" and the flow id under "back".
        caseId = intent.getStringExtra("index");
        caseName = intent.getStringExtra("title");
        groupId = intent.getStringExtra("type");
        groupName = intent.getStringExtra("text");
        orgId = intent.getStringExtra("orgId");
        orgName = intent.getStringExtra("orgName");
        caseFlowId = intent.getStringExtra("back");

        long availableMemory = FileUtils.getAvailableSize();
        LogUtils.verbose("available size:", Formatter.formatFileSize(this, availableMemory));

        //剩余空间不足时，提示一下
        if(availableMemory < 60L * 1024L * 1024L) {
            showResultDialog("温馨提示","当前剩余存储空间严重不足，不能使用本地录像功能", false);
        } else {
            // Budgets one minute of video per full 60 MiB free, using integer division. For
            // example, 1024 MiB free gives 1024 / 60 = 17, and 17 * 60 = 1020 seconds. The clamp
            // keeps the int cast from wrapping on very large volumes.
            long max = availableMemory / 60L / 1024L / 1024L * 60L;
            maxDurationSeconds = max > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) max;

            // Location is collected from here until startRecording takes a snapshot and stops it.
            locationHelper = new LocationHelper();
            locationHelper.start(this);
        }

        mCameraPreviewView.setCameraRate(3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the location helper, which exists only when free
        // storage passed the check in initView.
        locationHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
       // Routed through onRecordClicked, so back during a recording asks for confirmation instead
       // of leaving; when idle it simply finishes.
       onRecordClicked(true);
    }

    @OnClick({R.id.button_start_and_stop, R.id.ivBack, R.id.iv_carema_switch, R.id.iv_carema_light})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start_and_stop:
                onRecordClicked(false);
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.iv_carema_switch:
                mCameraPreviewView.switchCamera();
                break;
            case R.id.iv_carema_light:
                // The icon follows the value toggleFlash returns, not a local flag.
                mCameraLight.setImageResource(mCameraPreviewView.toggleFlash() ?
                                R.mipmap.take_picture_light_on : R.mipmap.take_picture_camera_light_off);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshScreen();

        // The static flag may still hold a value from an earlier instance, so it is cleared on
        // creation.
        recording = false;
        permissionHelper = new PermissionHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        permissionHelper = ReleaseUtils.release(this, permissionHelper);
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys are first mapped by VerifyHelper. Mapped code 202 triggers autofocus, and
        // 203 takes the same path as tapping the record button.
        int newKeyCode = VerifyHelper.mapKeyCode(keyCode);
        switch (newKeyCode) {
            case 202:
                mCameraPreviewView.autoFocus2(null);
                return true;
            case 203:
                onClick(mBtnRecord);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // The preview view gets the first claim on back; if it declines, the case falls
                // through to default handling with the mapped code.
                if (mCameraPreviewView.handleBack()) {
                    return true;
                }
                // fall through
            default:
              return super.onKeyDown(newKeyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any recording through the waiting path, so the file is processed
        // and the saved dialog shown. stopVideo returns at once if nothing is recording.
        stopRecording();
    }

    public MediaRecorder mediaRecorder;
    public String fileBaseName;
    private String videoPath;
    public long startTime;
    public LocationHelper locationHelper;
    public double longitude;
    public double latitude;
    public String address;
    private EvidBean evidence;
    private String evidenceJson;

    /**
     * The parameter shadows the static flag. Only the button and label selection state and the
     * label text change here.
     */
    private void updateRecordingUi(boolean recording) {
        mTvRecord.setSelected(recording);
        mBtnRecord.setSelected(recording);
        mTvRecord.setText(recording ? "结束录像" : "开始录像");
    }

    /**
     * Non-cancelable, so the single button is the only way out. It finishes the activity, setting
     * RESULT_OK first when success is true.
     */
    private void showResultDialog(CharSequence title, CharSequence message, boolean success) {
        new DialogBuilder()
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setSingleButton("我知道了", (dialog, which) -> finishWithResult(success, dialog, which))
                .show(this);
    }

    private void showAutoCompleteDialog(String title) {
        showResultDialog("自动完成", title, true);
    }

    /**
     * Encrypts the info JSON with the app key only when it is non-empty. After a successful upload
     * the JSON is null, so the stored row carries no pending info. Then it writes the DB row and
     * the video file record, posts event 10, and also posts event 28 when the activity is
     * finishing.
     */
    private void saveEvidence() {
        if(!TextUtils.isEmpty(evidenceJson)) {
            evidenceJson = CipherUtils.encrypt(evidenceJson, App.getEncryptKey());
        }

        EvidBean.saveEvidBeanToDB(evidence, evidenceJson);
        EvidBean.saveVideoFileInfo(evidence);
        EventBus.getInstance().post(10);
        if (isFinishing()) {
            EventBus.getInstance().post(28);
        }
    }

    /**
     * Shared by the error and info listeners and by startMediaRecorder, which passes 0 when
     * prepare or start fails. The same what code is matched whichever listener delivered it.
     */
    private void handleRecorderError(int eventCode) {
        switch (eventCode) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                stopRecording();
                ToastUtils.show("手机录像失败。。。");
                break;
            case 0:
                //0 表示录像未能启动
                ToastUtils.show("手机录像启动失败。。。");
                finish();
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                // A no-wait stop, so the upload shows no saved dialog; the dialog posted below is
                // what the user sees, and its button returns RESULT_OK and finishes.
                stopVideo(false);
                final String message = eventCode == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ?
                        "已达到最大录制时间,自动完成录制" : "已达到最大录制空间,自动结束录制";
                mBtnRecord.postDelayed(() -> showAutoCompleteDialog(message), 500L);
                break;
            default:
                // intentionally empty
        }
    }

    /**
     * i is MediaRecorder's what code and i1 its extra; only i decides the handling.
     */
    private void onRecordError(MediaRecorder mediaRecorder, int i, int i1) {
        LogUtils.error("mMediaRecorder err", i ,i1);
        handleRecorderError(i);
    }

    private void onRecordInfo(MediaRecorder mediaRecorder, int i, int i1) {
        LogUtils.info("mMediaRecorder info", i ,i1);
       handleRecorderError(i);
    }

    /**
     * Emits ticks 0 through maxDurationSeconds, one per second, starting immediately, and delivers
     * them on the main thread so the label can be updated. Each tick shows the elapsed time, turns
     * the label crimson at the elapsedSeconds tick, and hands permissionHelper a callback that
     * stops with stopVideo(false).
     */
    private void startTimer() {
        timerDisposable = Observable.intervalRange(0L, maxDurationSeconds + 1, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Long>() {
                    private void stopOnTimeout() {
                        stopVideo(false);
                    }

                    @Override
                    public void accept(Long aLong) throws Exception {
                        textViewTime.setText(TimeUtils.toHourMinuteSecond(aLong.intValue()));
                        // aLong is unboxed for this comparison, so it is a numeric match against
                        // the int.
                        if(aLong == elapsedSeconds) {
                            textViewTime.setTextColor(0xFFDC143C);
                        }
                        permissionHelper.checkGranted(getActivity(), () -> stopOnTimeout());
                    }
                });
    }

    private void finishWithResult(boolean success, DialogInterface dialog, int which) {
        if (success) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Precondition: startRecordingAt has already set fileBaseName and maxDurationSeconds, since
     * they feed the output file name and the duration limit.
     */
    private void startMediaRecorder() {
        Camera camera = mCameraPreviewView.getCamera();
        if(camera == null) {
            ToastUtils.show("相机启动失败，请确认是否开启了相机权限");
            return;
        }
        int frameRate = mCameraPreviewView.getFrameRate();

        int orientation = 90;
        camera.setDisplayOrientation(orientation);
        // Android requires the camera to be unlocked before MediaRecorder.setCamera can use it.
        camera.unlock();

        // A recorder left from an earlier attempt is stopped and released before a new one takes
        // the camera.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // Output is <fileBaseName>.mp4 in the video dir; prepareEvidence later rebuilds the same
        // path from the thumbnail name.
        File f = new File(FileUtils.getVideoDir(), fileBaseName + ".mp4");
        videoPath = f.getAbsolutePath();

        try {
            // MediaRecorder requires this order: sources, then output format, then encoders and
            // sizes, then prepare. A failed prepare reports code 0, which shows a toast and
            // finishes.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // The limit is in milliseconds; reaching it fires the max-duration info event handled
            // in handleRecorderError.
            mediaRecorder.setMaxDuration(maxDurationSeconds * 1000);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 2 * 1024 * 1024 = 2,097,152 bits per second.
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mediaRecorder.setPreviewDisplay(mCameraPreviewView.getSurfaceHolder().getSurface());
            // Rotation metadata: 90 degrees for the back camera, 270 for the front.
            mediaRecorder.setOrientationHint(mCameraPreviewView.isBackCamera() ? 90 : 270);
            mediaRecorder.setVideoFrameRate(frameRate);
            mediaRecorder.prepare();
        } catch (IOException exception) {
            AppUtils.logError(this, exception);
            handleRecorderError(0);
            return;
        }

        // Listeners are attached only after prepare succeeds, and stopVideo detaches them again
        // before calling stop.
        mediaRecorder.setOnInfoListener((recorder, what, extra) -> onRecordInfo(recorder, what, extra));
        mediaRecorder.setOnErrorListener((recorder, what, extra) -> onRecordError(recorder, what, extra));

        // Set before start() and rolled back if start throws; stopVideo ignores calls while the
        // flag is false.
        recording = true;
        try {
            mediaRecorder.start();
        } catch (Exception e) {
            recording = false;
            AppUtils.logToFile(this, "take video account:" + App.getCurrentUser().userAccount +
                    ",max duration:" + maxDurationSeconds + ",rate:" + frameRate);
            AppUtils.logError(this, e);
            handleRecorderError(0);
            return;
        }

        //录制中不可切换摄像头
        mCameraSwitch.setVisibility(View.GONE);

        // The timer starts only after a successful start, so a non-null timerDisposable marks a
        // real recording.
        startTimer();
    }

    /**
     * Non-cancelable. Its only button re-runs uploadVideo through the waiting path, which hashes
     * the file again.
     */
    private void showMd5Error(String message) {
        new DialogBuilder()
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("重试", (dialog, which) -> retryUpload(dialog, which))
                .show(getActivity());
    }

    private void retryUpload(DialogInterface dialog, int which) {
        uploadVideo(true);
    }

    /**
     * Returns {endTime, file size in bytes} and fills evidence and evidenceJson. When the MD5 is
     * empty it instead schedules the retry dialog on the UI thread and returns null.
     */
    @WorkerThread
    private long[] prepareEvidence() {
        File next = new File(videoPath);
        long start = System.currentTimeMillis();
        String md5 = CryptoUtils.FileDigest.md5(next);
        long time = System.currentTimeMillis() - start;
        // Hashing that takes a minute or more is reported to the analytics error log with the
        // path, the time and the size.
        if(time >= 60L * 1000L) {
            String s = String.format("name:%s, time: %sms, size: %s",
                    next.getAbsolutePath(), time,
                    FileUtils.formatSize(this, next.length()));
            MobclickAgent.reportError(getApplicationContext(), s);
        }

        if(TextUtils.isEmpty(md5)) {
            AppUtils.logToFile(this, next.getName() + " digest md5 failure...");
            runOnUiThread(() -> showMd5Error("文件MD5计算失败，证据不可用"));
            // Returning null makes the chain complete with no item, so this attempt neither
            // uploads nor saves locally.
            return null;
        }

        File jpgThumbnail = new File(FileUtils.getVideoDir(), fileBaseName + ".jpg");
        FileUtils.saveVideoThumbnail(videoPath, jpgThumbnail);

        UserBean user = App.getCurrentUser();
        long endTime;
        int duration = AppUtils.getVideoDuration(videoPath);
        evidence = new EvidBean();
        // The name is the file name without .mp4. The id stays "tmp" plus that name until the
        // server returns a real evidId.
        evidence.evidName = next.getName().replace(".mp4", "");
        evidence.evidId = "tmp" + evidence.evidName;
        evidence.fileMd5 = md5;
        evidence.evidType = 6;
        // Swapping .jpg back to .mp4 on the thumbnail path gives the video's path in the same
        // directory.
        evidence.localPath = jpgThumbnail.getPath().replace(".jpg", ".mp4");
        evidence.userId = user.userId;
        evidence.orgId = orgId;
        evidence.setOrgName(orgName);
        evidence.startTime = startTime;
        evidence.caseId = caseId;
        evidence.caseName = caseName;
        evidence.createUserName = user.getNotaryName();
        // getVideoDuration is divided by 1000 for display and added to startTime as milliseconds
        // below. For example, 65,000 gives 65 s shown and an end time 65,000 ms after startTime,
        // before normalizing.
        evidence.duration = TimeUtils.toHourMinuteSecond(duration / 1000);
        evidence.groupId = groupId;
        evidence.setGroupName(groupName);
        evidence.caseFlowId = caseFlowId;

        endTime = TimeUtils.normalize(startTime + duration);
        long[] result = new long[] {endTime, next.length()};

        //构造基本信息
        JsonObject info = new JsonObject();
        // The same fields go to saveVideoEvidence. This JSON copy is kept for the local record and
        // is encrypted in saveEvidence unless the upload returns a success code.
        info.addProperty("starttime", startTime);
        info.addProperty("endtime", endTime);
        info.addProperty("filesize", result[1]);
        info.addProperty("name", evidence.evidName);
        info.addProperty("md5", evidence.fileMd5);
        info.addProperty("lon", longitude);
        info.addProperty("lat", latitude);
        info.addProperty("addr", address);
        info.addProperty("caseid", caseId);
        info.addProperty("groupid", groupId);
        info.addProperty("caseOrgId", orgId);
        info.addProperty("flowId", caseFlowId);
        evidenceJson = info.toString();

        return result;
    }

    /**
     * Wired to the stop dialog's positive button, so confirming stops and uploads through the
     * waiting path.
     */
    private void onStopDialogCancel(DialogInterface dialog, int which) {
        stopRecording();
    }

    /**
     * Wired as the dismiss listener, so it runs after any dismissal, including after the positive
     * button.
     */
    private void onStopDialogConfirm(DialogInterface dialog) {
        refreshScreen();
    }

    /**
     * The disabled check blocks taps while the config request runs and after a stop has begun.
     * While recording it asks for confirmation. When idle, back finishes, and the record button
     * requests permissions before startRecording.
     */
    private void onRecordClicked(boolean finishRequired) {
        if (!mBtnRecord.isEnabled()) {
            return;
        }

        if (recording) {
            new DialogBuilder().setTitle("本地录像")
                    .setMessage("是否结束录像？")
                    .setOnDismissListener(dialog -> onStopDialogConfirm(dialog))
                    .setPositiveButton(null, (dialog, which) -> onStopDialogCancel(dialog, which))
                    .show(this);
        } else {
            if(finishRequired) {
                finish();
            } else {
                permissionHelper.request(this, () -> startRecording());
            }
        }
    }

    private void startRecording() {
        if(mCameraPreviewView.getCamera() == null) {
            ToastUtils.show("相机不可用");
            return;
        }

        // Location is sampled once here and updates stop, so the evidence carries the position
        // from this moment.
        LocationHelper.LocationInfo info = locationHelper.getLocation();
        longitude = info.getLongitude();
        latitude = info.getLatitude();
        address = info.getAddress();
        locationHelper.stop();

        // The button stays disabled and a loading indicator shows from onStart to onFinish of this
        // request.
        ApiClient.create(CaseApi.class).getRecordingConfig()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    private void onContinueConfirm(long timestamp, DialogInterface dialog, int which) {
                        startRecordingAt(timestamp);
                    }

                    private void onExitConfirm(DialogInterface dialog, int which) {
                        finish();
                    }

                    // Uses the server-supplied timestamp, normalized, both as the start time and
                    // in the file name, rather than the device clock.
                    private void startRecordingAt(long when) {
                        //剩余5分钟时计时变色提示
                        elapsedSeconds = maxDurationSeconds - 300;
                        updateRecordingUi(true);
                        startTime = TimeUtils.normalize(when);
                        fileBaseName = "xjlx" + DateUtils.format("yyyyMMddHHmmss", startTime);
                        startMediaRecorder();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // VerifyHelper gets the first chance to handle the error code; default
                        // handling runs only when it declines.
                        if(!VerifyHelper.handleError(getActivity(), code, 8011)) {
                            super.onError(code, msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                        mBtnRecord.setEnabled(true);
                    }

                    @Override
                    public void onStart() {
                        mBtnRecord.setEnabled(false);
                        showLoading("请稍后...");
                    }

                    @Override
                    public void onSuccess(JsonObject response) {
                        // Both values are read as doubles and truncated.
                        int maxRecordingTime = (int) getDouble(response, "maxRecordingTime");
                        long timestamp = (long) getDouble(response, "timestamp");
                        LogUtils.verbose("", maxDurationSeconds, maxRecordingTime);

                        // For example, if storage allows 5400 s and the server 3600 s, the limit
                        // becomes 3600 and recording starts at once. If storage allows only 1020
                        // s, the dialog offers to continue with 1020 s or to exit.
                        if(maxDurationSeconds >= maxRecordingTime) {
                            maxDurationSeconds = maxRecordingTime;
                            startRecordingAt(timestamp);
                            return;
                        }

                        new DialogBuilder()
                                .setTitle("温馨提示")
                                .setMessage(String.format("当前剩余存储空间预计可拍摄%s的时长，可能会导致证据文件丢失，您是否继续操作？",
                                        TimeUtils.toHourMinuteSecond(maxDurationSeconds)))
                                .setPositiveButton("继续", (dialog, which) -> onContinueConfirm(timestamp, dialog, which))
                                .setNegativeButton("退出", (dialog, which) -> onExitConfirm(dialog, which))
                                .show(getActivity());
                    }
                });
    }

    private void stopRecording() {
        stopVideo(true);
    }

    /**
     * wait selects the user-facing path: true shows the saved dialog after upload, while false
     * shows nothing there.
     */
    private void stopVideo(boolean wait) {
        if(!recording) {
            //未开始录制时不允许stop
            return;
        }

        LogUtils.debug("stop video...");
        //计时尚未开始时忽略自动结束
        if (!wait && textViewTime != null && TextUtils.equals(textViewTime.getText(), "00:00:00")) {
            return;
        }

        // Cleared before teardown so repeated calls return at the first check. Disabling the
        // button makes onRecordClicked ignore further taps.
        recording = false;
        if(mBtnRecord != null) {
            mBtnRecord.setEnabled(false);
        }

        if (mediaRecorder != null) {
            // Listeners are removed first so no callback re-enters handleRecorderError during
            // stop. Any exception is logged, and the recorder reference is dropped regardless.
            try {
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Throwable e) {
               AppUtils.logToFile(this, LogUtils.getStackTraceString(e));
            } finally {
                mediaRecorder = null;
            }
        }

        // The upload runs only when the timer had started, that is, after a successful recorder
        // start.
        if(timerDisposable != null) {
            timerDisposable = EventBus.dispose(timerDisposable);
            uploadVideo(wait);
        }
    }

    /**
     * Chain: hash the file and build the evidence, upload the metadata, then save locally, either
     * in map on any response or in doOnError on failure.
     */
    private void uploadVideo(boolean wait) {
        showLoading("数据处理中。。。");
        Observable.create(new ObservableOnSubscribe<long[]>() {
            @Override
            public void subscribe(ObservableEmitter<long[]> emitter) throws Exception {
               long[] result = prepareEvidence();
               if(result != null) {
                   // The push receiver is notified only once the evidence has been built.
                   JPushReceiver2.onEvidenceReady();
                   emitter.onNext(result);
               }

               emitter.onComplete();
            }
        }).flatMap(new Function<long[], ObservableSource<ResponseBody<JsonObject>>>() {
            @Override
            public ObservableSource<ResponseBody<JsonObject>> apply(long[] obj) throws Exception {
                return ApiClient.create(CaseApi.class).saveVideoEvidence(startTime,
                        obj[0], obj[1], evidence.evidName, evidence.fileMd5,
                                longitude, latitude, address, caseId, groupId, orgId, caseFlowId);
            }
        }).map(new Function<ResponseBody<JsonObject>, ResponseBody<JsonObject>>() {
            @Override
            public ResponseBody<JsonObject> apply(ResponseBody<JsonObject> response) throws Exception {
                // On a success code, the server's evidId replaces the temporary id and the info
                // JSON is dropped, so only unconfirmed records keep it in encrypted form.
                if(ResponseObserver.isSuccess(response.code)) {
                    String evidId = ResponseObserver.getString(response.data, "evidId");
                    evidence.evidId = evidId;
                    evidenceJson = null;
                }

                // Runs for every response, successful or not, before the observer sees it.
                saveEvidence();

                return response;
            }
        }).doOnError(e1 -> onUploadError(e1))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>(){

                    private void finishAfterDialog(DialogInterface dialog) {
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Errors still finish with RESULT_OK through showResultDialog; the local
                        // save has already run in map or doOnError.
                        showResultDialog("证据存储出错", msg, true);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        setResult(RESULT_OK);
                        // Only the waiting path shows the saved dialog, and dismissing it
                        // finishes; no-wait stops show nothing here.
                        if(wait) {
                            final Dialog dialog = new EvidenceDialogs.SavedDialog(getActivity());
                            dialog.setOnDismissListener(di -> finishAfterDialog(di));
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Keeps a local copy when the chain errors, with evidenceJson still holding the info to
     * encrypt.
     */
    private void onUploadError(Throwable e) throws Exception {
        saveEvidence();
    }
}
