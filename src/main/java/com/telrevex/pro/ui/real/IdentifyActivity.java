/*
 * Runs identity verification on one screen in two parts: face checking and a lip-language video.
 * When the camera, audio and storage permissions are granted, the face part fetches face
 * parameters from the server and hands them to FaceDetector. If detection succeeds, the server's
 * face status is checked, and a true answer goes to onRecognitionSuccess. In the video part, a
 * code fetched from the server is shown to the user. The take-picture button then starts a
 * MediaRecorder together with a one-second countdown. Recording stops on the last tick, on a
 * second click, or on a recorder callback, and the file is uploaded; a successful upload also goes
 * to onRecognitionSuccess. A non-null recordingDisposable marks a recording in progress, and
 * mediaRecorder, videoFile and isLoadingLipCode are shared across these callbacks.
 */
package com.telrevex.pro.ui.real;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.RootActivity;
import com.telrevex.pro.ui.login.ReviewProAccountActivity;

import core.app.dialog.DialogBuilder;
import base.app.face.detect.FaceDetectionResult;
import base.app.face.detect.FaceDetector;
import base.app.face.detect.FaceParams;
import com.core.net.ApiClient;
import core.app.net.ApiService;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;
import jacky.utils.PermissionUtils;
import com.zenvatro.log.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import common.util.CommonUtils;
import helper.util.FileUtils;
import helper.util.SpUtils;
import common.util.ToastUtils;

import jacky.widget.camera.CameraPreviewView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class IdentifyActivity extends BaseActivity {

    /**
     * Request code passed to PermissionUtils.request and matched in onRequestPermissionsResult;
     * results under any other code are ignored there.
     */
    private static final int REQUEST_PERMISSIONS = 11;
    /**
     * Passed to setVideoSize as a 1280x720 frame; the rotation of the saved file comes separately
     * from setOrientationHint.
     */
    private static final int VIDEO_WIDTH = 1280;// 分辨率宽
    private static final int VIDEO_HEIGHT = 720; // 分辨率高

    public CameraPreviewView cameraPreview;
    public TextView lipLanguageCodeText;
    public View takePicButton;
    public TextView tipsText;

    /**
     * Read from intent extras in initView, each defaulting to false. isFirstUsed picks upload type
     * 2 or 3 and drives the back-press logout path. forceFace hides the title bar's up arrow.
     * isGotoMain lets a successful check open the pro review screen.
     */
    private boolean isFirstUsed;
    private boolean forceFace;
    private boolean isGotoMain;

    private MediaRecorder mediaRecorder;
    private File videoFile;
    /**
     * Non-null only between startCountdown and stopRecording, so onTakePicClick and stopRecording
     * use it as the "recording now" flag.
     */
    private Disposable recordingDisposable;
    /**
     * Set before a lip-code request and cleared in its onFinish, so a second call made while one
     * is pending returns at once.
     */
    private boolean isLoadingLipCode;
    /**
     * Drives both the countdown length and setMaxDuration: 5 gives ticks 0 to 5 and a 5000 ms
     * limit.
     */
    private int recordSeconds = 5;

    /**
     * forceFace is not put into the intent here, so initView reads it as false.
     */
    public static void startForResult(Activity context, boolean firstUseFace, boolean isGotoMain, int requestCode) {
        Intent intent = new Intent(context, IdentifyActivity.class);
        intent.putExtra("isFirstUsed", firstUseFace);
        intent.putExtra("isGotoMain", isGotoMain);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes back to the fragment; all three flags are passed as false.
     */
    public static void startFromFragment(Fragment context, int requestCode) {
        Intent intent = new Intent(context.getContext(), IdentifyActivity.class);
        intent.putExtra("isFirstUsed", false);
        intent.putExtra("forceFace", false);
        intent.putExtra("isGotoMain", false);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.identify_activity;
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Leaving during first use with no logged-in user clears isAutomaticLogin in the
        // "file_user" preferences and starts RootActivity with 3 before this screen closes.
        if (isFirstUsed && !App.isLoggedIn()) {
            SpUtils.put("file_user", "isAutomaticLogin", false);
            RootActivity.start(getActivity(), 3);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The countdown is disposed first, so no later tick can reach stopRecording after
        // teardown.
        if (recordingDisposable != null) {
            recordingDisposable.dispose();
            recordingDisposable = null;
        }
        // Listeners are cleared before reset and release so that late recorder callbacks do not
        // reach this activity; failures are only logged, and the field is nulled in finally in
        // every case.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                CommonUtils.logError(this, e);
            } finally {
                mediaRecorder = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (REQUEST_PERMISSIONS == requestCode) {
            // A denial shows a toast and goes through onBackPressed, so the first-use logout path
            // above still applies.
            if (PermissionUtils.isGranted(permissions, grantResults)) {
                fetchFaceParams();
            } else {
                ToastUtils.show("摄像头权限、录音权限或存储权限未开通");
                onBackPressed();
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isFirstUsed = intent.getBooleanExtra("isFirstUsed", false);
        forceFace = intent.getBooleanExtra("forceFace", false);
        isGotoMain = intent.getBooleanExtra("isGotoMain", false);
        PermissionUtils.request(this, REQUEST_PERMISSIONS, "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Binds the views, starts the preview, locks the button for 500 ms, and loads the lip code
     * without a loading dialog. App.getCurrentUser() is dereferenced directly, so a current user
     * must exist here.
     */
    private void initViews(View rootView) {
        cameraPreview = (CameraPreviewView) ActivityNavigator.findView(rootView, R.id.camera_view);
        lipLanguageCodeText = (TextView) ActivityNavigator.findView(rootView, R.id.tvLipLanguageCode);
        takePicButton = ActivityNavigator.findView(rootView, R.id.ivTakePic);
        tipsText = (TextView) ActivityNavigator.findView(rootView, R.id.tvTips);
        tipsText.setSelected(true);
        takePicButton.setOnClickListener(this::onTakePicClick);

        tipsText.setText(String.format("视频时长3-5秒\n姓名：%s", App.getCurrentUser().getNotaryName()));
        cameraPreview.previewView.restartPreview();
        delayEnableTakePic();
        fetchLipLanguageCode(false);
        if (forceFace) {
            getTitleBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * The button is re-enabled by enableTakePic after 500 ms, which first switches the preview to
     * the front camera if the back one is active.
     */
    private void delayEnableTakePic() {
        takePicButton.setEnabled(false);
        cameraPreview.postDelayed(this::enableTakePic, 500);
    }

    private void startCountdown() {
        takePicButton.setEnabled(false);
        // intervalRange(0, recordSeconds + 1, 0, 1 s) emits 0, 1, …, 5 starting at once, so tick 5
        // comes about 5 s after recording starts. observeOn delivers the ticks on the main thread,
        // where onCountdownTick touches views.
        recordingDisposable = Observable.intervalRange(0, recordSeconds + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(this::onCountdownTick);
    }

    /**
     * Runs on the thread chosen by the scheduler passed to observeOn above, and touches views, so that
     * scheduler must deliver on the main thread.
     */
    private void onCountdownTick(Long aLong) throws Exception {
        // 录满3秒后才允许手动结束录制
        if (aLong == 3) takePicButton.setEnabled(true);

        // The last tick stops the recording. The recorder's own max-duration info (800) fires at
        // about the same time, and whichever comes second finds recordingDisposable null.
        if (aLong == recordSeconds) stopRecording();
    }

    private void stopRecording() {
        Logger.d("stop video...");
        // The null check makes repeated calls no-ops; the body runs only once per recording,
        // including the upload.
        if (recordingDisposable != null) {
            takePicButton.setSelected(false);
            takePicButton.setEnabled(false);
            Logger.d("stop video.2..");
            try {
                // Teardown goes stop, then reset, then release. Any exception is logged,
                // mediaRecorder is nulled regardless, and uploadVideo still runs on whatever
                // videoFile holds.
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                CommonUtils.logError(this, e);
            } finally {
                mediaRecorder = null;
            }
            recordingDisposable.dispose();
            recordingDisposable = null;
            uploadVideo();
        }
    }

    /**
     * Codes from both the info and the error listener share this switch; any code not listed is
     * ignored. Code 0 is raised by startRecording's own catch blocks when setup fails, and it
     * closes the screen.
     */
    private void handleRecorderCode(int what) {
        switch (what) {
            case 0:
                ToastUtils.show("相机初始化失败。。。");
                finish();
                break;
            case 1: //MEDIA_RECORDER_ERROR_UNKNOWN
                stopRecording();
                ToastUtils.show("录像失败。。。");
                break;
            case 800: //MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
            case 801: //MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
                stopRecording();
                ToastUtils.show("录像结束");
                break;
        }
    }

    /**
     * Releases any earlier recorder and prepares a new one on the preview camera, writing to a
     * fixed MP4 file. It then starts recording and the countdown, and gives up through
     * handleRecorderCode(0) if prepare or start throws.
     */
    private void startRecording() {
        //释放之前的资源
        if (null != mediaRecorder) {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
        }
        Camera camera = cameraPreview.getCamera();
        if (camera == null) {
            ToastUtils.show("相机启动失败，请确认是否开启了相机权限");
            return;
        }
        // The camera is locked to read the frame rate and set the display orientation. It is then
        // unlocked, because MediaRecorder.setCamera needs an unlocked camera.
        camera.lock();
        int frameRate = cameraPreview.getFrameRate();
        camera.setDisplayOrientation(90);
        camera.unlock();

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);

        // The path is fixed at lipLanguage/lipLanguage.mp4 under FileUtils.getDir(). It is deleted
        // before each take so the new recording replaces the old one, and deleted again when the
        // upload finishes.
        File dir = new File(FileUtils.getDir(), "lipLanguage");
        dir.mkdirs();
        String filename = "lipLanguage";
        videoFile = new File(dir, filename + ".mp4");
        videoFile.delete();
        try {
            // MediaRecorder needs this order: sources before the output format, and the format
            // before the encoders, size and output file. prepare() must come last.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//设置输出格式
            // recordSeconds 5 gives 5000 ms; reaching it raises info code 800, which is handled
            // like the countdown's last tick.
            mediaRecorder.setMaxDuration(recordSeconds * 1000);//设置最大录像时间
            mediaRecorder.setOutputFile(videoFile.getPath());//设置输出路径
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);//设置分辨率：
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 2 * 1024 * 1024 = 2,097,152 bits per second.
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);//设置码率
            mediaRecorder.setPreviewDisplay(cameraPreview.getSurfaceHolder().getSurface());
            // Writes rotation metadata into the MP4: 90 for the back camera and 270 for the front
            // one.
            mediaRecorder.setOrientationHint(cameraPreview.isBackCamera() ? 90 : 270);
            mediaRecorder.setVideoFrameRate(frameRate);
            mediaRecorder.prepare();//准备录像
        } catch (IOException e) {
            handleRecorderCode(0);
            CommonUtils.logError(this, e);
            return;
        }

        // Listeners are attached only after prepare succeeds, just before start.
        mediaRecorder.setOnInfoListener(this::onRecorderInfo);
        mediaRecorder.setOnErrorListener(this::onRecorderError);
        try {
            mediaRecorder.start();
        } catch (Exception e) {
            handleRecorderCode(0);
            // On a failed start, the user account, max duration and frame rate are logged next to
            // the exception.
            CommonUtils.logInfo(this, "identify account:" + App.getCurrentUser().userAccount + ",max duration:" + recordSeconds + ",rate:" + frameRate);
            CommonUtils.logError(this, e);
            return;
        }
        // The countdown starts only after start() succeeds. The selected button state marks
        // recording and is cleared in stopRecording and after the upload.
        startCountdown();
        takePicButton.setSelected(true);
    }

    private void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        Logger.i("mMediaRecorder info", what, extra);
        handleRecorderCode(what);
    }

    private void onRecorderError(MediaRecorder mr, int what, int extra) {
        Logger.e("mMediaRecorder err", what, extra);
        handleRecorderCode(what);
    }

    private void enableTakePic() {
        if (cameraPreview.isBackCamera()) {
            cameraPreview.switchCamera();
        }
        takePicButton.setEnabled(true);
    }

    /**
     * A null or empty error shows a default message. Retry restarts the whole face flow from
     * fetchFaceParams, and Exit goes through onBackPressed.
     */
    private void showFaceFailDialog(String error) {
        new DialogBuilder()
                .setTitle("提示")
                .setMessage(error == null || error.length() <= 0 ? "人脸识别失败" : error)
                .setPositiveButton("重新识别", this::onRetryClicked)
                .setNegativeButton("退出", this::onExitClicked)
                .show(this);
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        fetchFaceParams();
    }

    private void onExitClicked(DialogInterface dialog, int which) {
        onBackPressed();
    }

    /**
     * 先录制视频，点击录制按钮后出现倒计时，
     * 完成拿到视频后再提交
     *
     * @param v 拍照按钮
     */
    public void onTakePicClick(View v) {
        if (v.getId() == R.id.ivTakePic) {
            // 如果没有在录制，点击开始录制按钮
            if (recordingDisposable == null) {
                // 如果读取到唇语编码，就开始录制视频
                // 否则开始读取唇语编码
                if (lipLanguageCodeText.length() == 0) {
                    // No code is shown yet, so it is fetched with a loading dialog; success then
                    // calls startRecording directly.
                    fetchLipLanguageCode(true);
                } else {
                    startRecording();
                }
            } else {
                // 点击结束录制按钮
                stopRecording();
            }
        }
    }

    /**
     * 用服务端返回的参数启动人脸核身
     *
     * @param params 服务端返回的人脸核身参数
     */
    private void uploadFaceParams(JsonObject params) {
        // Copies seven string fields from the server response into FaceParams, adds the current
        // user's id, and starts detection. Any exception thrown while building or starting is
        // shown in the fail dialog with its message.
        try {
            FaceParams faceParams = new FaceParams();
            faceParams.faceId = ResponseObserver.getString(params, "faceId");
            faceParams.openApiAppVersion = ResponseObserver.getString(params, "openApiAppVersion");
            faceParams.openApiSign = ResponseObserver.getString(params, "openApiSign");
            faceParams.openApiNonce = ResponseObserver.getString(params, "openApiNonce");
            faceParams.keyLicence = ResponseObserver.getString(params, "keyLicence");
            faceParams.openApiAppId = ResponseObserver.getString(params, "openApiAppId");
            faceParams.agreementNo = ResponseObserver.getString(params, "agreementNo");
            faceParams.userId = App.getCurrentUser().userId;

            FaceDetector.getInstance().startDetect(getActivity(), faceParams, new FaceDetector.Callback() {
                @Override
                public void onSuccess(FaceDetectionResult result) {
                    checkFaceStatus();
                }

                @Override
                public void onError(String msg) {
                    showFaceFailDialog(msg);
                }
            });
        } catch (Exception e) {
            showFaceFailDialog("请求异常" + e.getMessage());
        }
    }

    private void checkFaceStatus() {
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService.class)
                .checkFaceStatus()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        hideLoading();
                        // A Boolean false, or a String other than "true", shows the fail dialog.
                        // Any other response type falls through to onRecognitionSuccess.
                        if (response instanceof Boolean) {
                            if (!((Boolean) response)) {
                                showFaceFailDialog(null);
                                return;
                            }
                        } else if (response instanceof String) {
                            if (!"true".equals(response)) {
                                showFaceFailDialog(null);
                                return;
                            }
                        }
                        onRecognitionSuccess();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        showFaceFailDialog(msg);
                    }
                });
    }

    /**
     * Does nothing if there is no activity or no current user. Otherwise it sets both status
     * fields to 22 and isFirstLogin to "1", saves the user, returns RESULT_OK and finishes. When
     * isGotoMain is set and the user's isShowProAuditState() is true, it first opens the review
     * screen.
     */
    private void onRecognitionSuccess() {
        ToastUtils.show("识别成功");
        UserBean bean = App.getCurrentUser();
        if (getActivity() != null && bean != null) {
            if (bean.faceDetectionStatus != null) {
                bean.faceDetectionStatus.faceDetectionStatus = 22;
            }
            bean.realnameStatus = 22;
            bean.notaryCaseUserInfo.isFirstLogin = "1";
            App.getInstance().saveUser(bean);
            // The result is set before finish(), so the caller receives RESULT_OK.
            getActivity().setResult(RESULT_OK);
            if (isGotoMain && bean.isShowProAuditState()) {
                ReviewProAccountActivity.launch(getActivity(), bean.proAuditStatus, bean.proAuditRejectReason);
            }
            finish();
        }
    }

    /**
     * 唇语视频结果提交
     */
    private void uploadVideo() {
        // Upload type 2 is used on first use and 3 otherwise; the file goes as the multipart part
        // "file".
        showLoading("识别中...");
        ApiClient.create(ApiService.class)
                .uploadVideo(isFirstUsed ? 2 : 3, ApiClient.createFilePart("file", videoFile))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        onRecognitionSuccess();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                        takePicButton.setEnabled(true);
                        takePicButton.setSelected(false);
                        if (null != videoFile) videoFile.delete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A non-empty server message is shown in a dialog; otherwise the
                        // superclass handles the error.
                        if (message != null && message.length() > 0) {
                            new DialogBuilder()
                                    .setTitle("提示")
                                    .setMessage(message)
                                    .setNeutralButton(null, null)
                                    .show(getActivity());
                        } else {
                            super.onError(code, message);
                        }
                    }
                });
    }

    /**
     * 获取人脸核身所需的参数
     */
    private void fetchFaceParams() {
        // Entered when permissions are granted and from the fail dialog's retry button.
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService.class)
                .fetchFaceParams()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        hideLoading();
                        uploadFaceParams(response);
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        showFaceFailDialog(message);
                    }
                });
    }

    /**
     * 获取要拍摄的唇语提示码
     *
     * @param isShowLoading true时显示加载框，获取成功后开始录像
     */
    private void fetchLipLanguageCode(boolean isShowLoading) {
        // isShowLoading does two things: it shows the dialog, and it starts recording right after
        // the code arrives.
        if (isLoadingLipCode) return;
        isLoadingLipCode = true;
        if (isShowLoading) {
            showLoading(getString(R.string.loading));
        }
        ApiClient.create(ApiService.class)
                .getLipLanguageCode()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // The "liveGetGour" field is shown as the code; onTakePicClick later
                        // treats a non-empty text as "code loaded".
                        String liveGetGour = ResponseObserver.getString(response, "liveGetGour");
                        lipLanguageCodeText.setText(liveGetGour);
                        hideLoading();
                        if (isShowLoading) startRecording();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        isLoadingLipCode = false;
                        hideLoading();
                    }
                });
    }
}
