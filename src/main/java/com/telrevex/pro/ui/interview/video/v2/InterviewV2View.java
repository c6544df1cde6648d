/*
 * Callbacks the presenter uses to drive the interview screen. They cover error and loading
 * dialogs, waiting-room and wait-mode state, and the participant list with room entry and exit.
 * They also carry camera, audio and location updates, wait and record timers, and navigation to
 * follow-up screens.
 */
package com.telrevex.pro.ui.interview.video.v2;

import androidx.annotation.Nullable;

import com.telrevex.dialog.AlertDialog;
import com.telrevex.pro.ui.interview.service.bean.VideoUser;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;

import java.util.List;

public interface InterviewV2View {
    /**
     * Values for the type argument of showErrorDialog, one per kind: offline, reject, busy and
     * common.
     */
    int ERROR_TYPE_OFFLINE = 1;
    int ERROR_TYPE_REJECT = 2;
    int ERROR_TYPE_BUSY = 3;
    int ERROR_TYPE_COMMON = 4;

    // 显示错误弹窗
    void showErrorDialog(int type, @Nullable String msg);

    /*
     * 结束视频面询
     * */
    void interviewEnd();

    /*
     * 退出视频
     * */
    void exit();

    /*
     * 显示等待室信息
     * */
    void showWaitRoomInfo(boolean show);

    void updateSwitchCamera(boolean is_front);

    void updateAudioAvailable(String videoUserId, boolean is_open);

    void updateUserLocation(String videoUserId, String location);

    /**
     * The reason code is passed on as received from the caller.
     */
    void remoteUserLeaveRoom(String videoUserId, int reason);

    void remoteUserEnterRoom(String videoUserId);

    /**
     * Both timer callbacks take a count in seconds.
     */
    void updateWaitSecond(int second);

    void updateRecordTime(int seconds);

    void initUserList(List<IntervieweeBean> list);

    void insertUser(IntervieweeBean intervieweeBean);

    void setSelfPicture(boolean show);

    void renderPicture(String imagePath, boolean toAll);

    void setTRTCCloud(AbstractRTCPresenter mTRTCCloud);

    void setDisableShowLocation(boolean isDisableLocation);

    void showLoadingDialog(CharSequence message);

    void dismissLoadingDialog();

    boolean isWaitMode();

    void setWaitMode(boolean state);

    void removeUser(IntervieweeBean intervieweeBean);

    void showAlertDialog(AlertDialog dialog);

    void openInterviewOpinion();

    void openOrderDetail(boolean readOnly);

    void showStartRecordTipView(boolean show);

    void refuseInvite(VideoUser user);

    void houseKeeper(boolean refresh);

    void showBusyTip(boolean show);
}
