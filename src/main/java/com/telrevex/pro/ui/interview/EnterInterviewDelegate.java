/*
 * Runs the entry flow into a video interview. A caller starts it with an argument and a callback,
 * and the delegate asks for microphone and camera permissions through the permission delegate; the
 * host must pass the permission result back to onRequestPermissionsResult. When the permissions
 * are granted, it accepts the video order with the service, then calls forceExit and starts the
 * room through TRTCHolder. onSuccess and onError both reset the pending state before notifying the
 * callback. Service replies are posted to the main looper, where the dialogs and toasts run.
 */
package com.telrevex.pro.ui.interview;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telrevex.dialog.LoadingDialog;
import com.telrevex.flutter.RequestPermissionDelegate;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.service.InterviewVideoService;
import com.telrevex.pro.ui.interview.video.service.InterviewVideos;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;

import jacky.utils.ToastUtil;

public final class EnterInterviewDelegate {
    private static final int REQUEST_CODE = 1500;
    private final RequestPermissionDelegate requestPermissionDelegate;
    /**
     * -1 means no request is pending; while it holds REQUEST_CODE, further startInterview calls
     * return at once until clear runs.
     */
    private int requestCode = -1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserBean user;
    private InterviewArgument requestArgument;
    private ProgressDialog mLoadingDialog;
    private CallBack callBack;

    public EnterInterviewDelegate(RequestPermissionDelegate requestPermissionDelegate) {
        this.requestPermissionDelegate = requestPermissionDelegate;
    }

    /***
     * 申请进入接谈
     */
    public synchronized void startInterview(InterviewArgument argument, CallBack callBack) {
        if (requestCode != -1) {
            return;
        }
        String processingVideoOrderNo = InterviewVideos.getProcessingVideoOrderNo();
        String videoOrderNo = argument.getVideoOrderNo();
        // A non-null processing order number means an interview is already in progress, so this
        // one fails. The callback is stored first so that onError has a target.
        if (processingVideoOrderNo != null) {
            if (TextUtils.equals(videoOrderNo, processingVideoOrderNo)) {
                ToastUtil.showMsg("该工单正在处理");
            } else {
                ToastUtil.showMsg("已有一个接谈在处理");
            }
            this.callBack = callBack;
            onError();
            return;
        }
        UserBean user = App.getCurrentUser();
        // With no current user this returns without calling the callback and without marking a
        // request as pending.
        if (user == null) return;
        requestArgument = argument;
        this.user = user;
        this.callBack = callBack;
        // Set before asking for permissions so that onRequestPermissionsResult accepts the reply
        // instead of dropping it.
        this.requestCode = REQUEST_CODE;
        requestPermissionDelegate.requestPermissions(REQUEST_CODE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode
            , String[] permissions
            , int[] grantResults) {
        // Results that arrive while no start is pending are ignored.
        if (this.requestCode == -1) return;
        if (requestCode == REQUEST_CODE) {
            // An empty result counts as failure, and any denied entry also clears it. For example,
            // camera granted but audio denied gives false.
            boolean success = grantResults.length > 0;
            for (int i = 0, n = permissions.length; i < n; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Only camera and location denials show a toast; a denied microphone fails
                    // without a message.
                    if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)) {
                        ToastUtil.showMsg("相机权限未开启，需授权后才可进入视频连线");
                    } else if (TextUtils.equals(permissions[i],
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ToastUtil.showMsg("定位权限未开启，需授权后才可进入视频连线");
                    }
                    success = false;
                }
            }
            if (success) {
                requestAnswer();
            } else {
                onError();
            }
        }
    }


    void showLoadingDialog() {
        mLoadingDialog = LoadingDialog.show(requestPermissionDelegate.getContext(), "加载中……");
    }

    void dismissLoadingDialog() {
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
    }

    /**
     * Depends on requestArgument and user, which startInterview set before the permission request.
     */
    void requestAnswer() {
        showLoadingDialog();
        InterviewVideoService.getInstance()
                .acceptVideoOrder(requestArgument.getVideoOrderNo()
                        , user.id
                        , (code, msg, data) -> mainHandler.post(() -> {
                            if (code == 0 && data != null) {
                                requestInterview(data);
                            } else {
                                ToastUtil.showMsg(msg);
                                onError();
                            }
                            dismissLoadingDialog();
                        }));
    }

    private void requestInterview(RoomInfoBean data) {
        // The room data from acceptVideoOrder is attached to the argument only if this forceExit
        // call, made with 2, returns code 0.
        InterviewVideoService.getInstance().forceExit(user.id
                , 2
                , (code, msg) -> mainHandler.post(() -> {
                    if (code == 0) {
                        requestArgument.setRoom(data);
                        // Any current TRTCHolder session is finished before the new room is
                        // started with the updated argument.
                        TRTCHolder.finish();
                        TRTCHolder.start(requestPermissionDelegate.getContext(), requestArgument);
                        onSuccess();
                    } else {
                        ToastUtil.showMsg(msg);
                        onError();
                    }
                    dismissLoadingDialog();
                }));
    }


    void onError() {
        clear();
        callBack.onError();
    }

    void onSuccess() {
        clear();
        callBack.onSuccess();
    }

    /**
     * Resetting requestCode lets startInterview run again; the stored callback is kept.
     */
    void clear() {
        requestCode = -1;
        user = null;
        requestArgument = null;
    }

    public interface CallBack {
        void onSuccess();

        void onError();
    }
}
