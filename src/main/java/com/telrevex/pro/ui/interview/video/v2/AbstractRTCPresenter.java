/*
 * Holds one process-wide RTC presenter whose implementation is chosen by the static RTC_TYPE:
 * "mrtc" yields RTCDingPresenter and any other value, null included, yields RTCTencentPresenter.
 * init replaces the current instance by destroying the old one, setting the type, wiring the
 * interview presenter and data store into the new instance and starting it. Subclasses supply the
 * room, camera, audio and video view operations, while the event hooks here default to doing
 * nothing.
 */
package com.telrevex.pro.ui.interview.video.v2;

import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class AbstractRTCPresenter implements TRTCHolder.OnInterviewListener {
    public static String RTC_TYPE = "trtc";// mrtc:阿里云视频 trtc:腾讯云视频
    public static final String TYPE_DingRTC = "mrtc";
    public static final String TYPE_TENCENT_RTC = "trtc";
    private static AbstractRTCPresenter instance;
    protected AbstractInterviewV2Presenter mPresenter;
    protected InterviewVideoStore mDataStore;
    protected boolean isDestroy;
    protected boolean isMuteLocalAudio = false;

    public static AbstractRTCPresenter getInstance() {
        if (instance != null) return instance;
        instance = "mrtc".equals(RTC_TYPE) ? new RTCDingPresenter() : new RTCTencentPresenter();
        return instance;
    }

    public static AbstractRTCPresenter init(String type,
                                            InterviewVideoStore dataStore,
                                            AbstractInterviewV2Presenter interviewPresenter) {
        // The old instance must be destroyed first because destroy clears the static field;
        // otherwise getInstance would hand back the old implementation even after the type
        // changed.
        if (instance != null) instance.destroy();
        RTC_TYPE = type;
        getInstance().setInterviewV2Presenter(interviewPresenter);
        getInstance().setDataStore(dataStore);
        // start runs only after the presenter and the store are set, so an implementation can use
        // both from start.
        getInstance().start();
        return instance;
    }

    //region 视频
    public abstract void start();

    public abstract void enterRoom(RoomInfoBean room);

    public void onEnterRoom(long joinRtcDt) {
    }

    public abstract boolean switchCamera();

    public abstract void muteLocalAudio(boolean isMute);

    public abstract void startLocalPreview(boolean frontCamera, TXCloudVideoView localVideoView);

    public abstract void stopLocalPreview();

    public abstract void updateLocalView(TXCloudVideoView localVideoView);

    public abstract void startRemoteView(String videoUserId, boolean bigStream, TXCloudVideoView remoteVideoView);

    public abstract void updateRemoteView(String videoUserId, boolean bigStream, TXCloudVideoView remoteVideoView);

    public abstract void stopRemoteView(String id, boolean stopEncoder);

    public void setInterviewV2Presenter(AbstractInterviewV2Presenter presenter) {
        this.mPresenter = presenter;
    }

    public void setDataStore(InterviewVideoStore dataStore) {
        this.mDataStore = dataStore;
    }

//endregion

    public void sendLocation(String locationInfo) {
    }

    @Override
    public void onInterviewInviteChanged(IntervieweeBean interviewee) {
    }

    public void render(InterviewVideoUserInfoV2 user) {
    }

    /**
     * Clearing the static reference makes the next getInstance build a fresh implementation, while
     * isDestroy stays set on this object for anyone still holding it.
     */
    public void destroy() {
        instance = null;
        isDestroy = true;
    }
}
