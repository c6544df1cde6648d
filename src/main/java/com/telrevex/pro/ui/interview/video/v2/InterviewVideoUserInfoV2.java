/*
 * Holds one participant's state for the interview video screen and passes changes on to up to two
 * attached views, the playing view and the small view. Data comes from an IntervieweeBean through
 * the constructor or refreshUserInfo. The render canvas is stored once and pushed to whichever
 * views are attached, and attaching a view re-pushes the stored canvas, so canvas and views may be
 * set in either order. Setters only assign fields, so after changing a field a caller must call
 * the matching update method to redraw both views.
 */
package com.telrevex.pro.ui.interview.video.v2;

import com.ding.rtc.DingRtcEngine;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;

/**
 * 视频界面的用户信息
 */
public class InterviewVideoUserInfoV2 {
    /**
     * Values for showMode. setShowMode does not check its argument, so any int is stored.
     */
    public static final int MODE_MAIN = 0;//主屏
    public static final int MODE_SUB = 1;//辅屏
    public static final int MODE_SMALL = 2;//小屏
    public static final int MODE_FLOAT = 3;//浮动窗口

    private String userId;
    private String name;
    private String avatar;
    private boolean isSelf;//本人
    /**
     * Starts true, so a new user counts as muted until setMute(false) is called.
     */
    private boolean isMute = true;//麦克风开关，true：关闭
    private boolean isRoom;//环视，true：开启
    private String locationInfo;//位置信息
    private boolean isPictureAvailable = false;//图片是否可外传，true：可外传
    private boolean frontCarma = true;//摄像头，true：前置
    private boolean isDisableLocation;//无法定位
    private DingRtcEngine.DingRtcVideoCanvas canvas;

    /**
     * Defaults to MODE_SMALL (2) until setShowMode changes it.
     */
    private int showMode = MODE_SMALL;

    private boolean isPlaying;
    private boolean isFloat;
    private boolean isInvite;

    /**
     * One-character label derived from name by setName, and "." when the name is null or empty.
     * setFirstLetter can override it until the next setName.
     */
    private String firstLetter = ".";

    /**
     * Either view may be null, so every method that forwards to the views checks each one
     * separately.
     */
    private InterviewVideoV2View playingView;
    private InterviewVideoV2View smallView;

    private IntervieweeBean remoteUserInfo;

    private String subVideoUserName;
    private String subVideoUserId;

    public InterviewVideoUserInfoV2() {
    }

    /**
     * The bean must be non-null, because refreshUserInfo reads from it at once.
     */
    public InterviewVideoUserInfoV2(IntervieweeBean intervieweeBean) {
        refreshUserInfo(intervieweeBean);
    }

    /**
     * 设置视图，渲染画面
     */
    public void setCanvas(DingRtcEngine.DingRtcVideoCanvas canvas) {
        this.canvas = canvas;
        // Each attached view gets the same canvas object.
        if (playingView != null) playingView.setCanvas(canvas);
        if (smallView != null) smallView.setCanvas(canvas);
    }

    public DingRtcEngine.DingRtcVideoCanvas getCanvas() {
        return canvas;
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo(IntervieweeBean intervieweeBean) {
        // Only an isInvited value of exactly 1 marks the user as invited; 0 or any other value
        // clears the flag. Fields the bean does not supply (mute, avatar, location, canvas, views)
        // keep their current values.
        setInvite(intervieweeBean.getIsInvited() == 1);
        remoteUserInfo = intervieweeBean;
        subVideoUserName = intervieweeBean.getSubVideoUserName();
        subVideoUserId = intervieweeBean.getSubVideoUserId();
        // setName is used rather than a direct assignment, so firstLetter follows the new name.
        setUserId(intervieweeBean.getVideoUserId());
        setName(intervieweeBean.getVideoUserName());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (name != null && name.length() > 0) {
            // Takes the first UTF-16 char, so a name of "abc" gives "a".
            firstLetter = name.substring(0, 1);
        } else {
            firstLetter = ".";
        }
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean enable) {
        // The parameter goes straight into isMute, so setMute(true) means the microphone is off.
        isMute = enable;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public boolean isPictureAvailable() {
        return isPictureAvailable;
    }

    public void setPictureAvailable(boolean pictureAvailable) {
        isPictureAvailable = pictureAvailable;
    }

    public boolean isFrontCarma() {
        return frontCarma;
    }

    public void setFrontCarma(boolean frontCarma) {
        this.frontCarma = frontCarma;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isRoom() {
        return isRoom;
    }

    public void setRoom(boolean room) {
        isRoom = room;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public boolean isDisableLocation() {
        return isDisableLocation;
    }

    public void setDisableLocation(boolean disableLocation) {
        isDisableLocation = disableLocation;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isFloat() {
        return isFloat;
    }

    public void setFloat(boolean aFloat) {
        isFloat = aFloat;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public void setInvite(boolean invite) {
        isInvite = invite;
    }

    public InterviewVideoV2View getPlayingView() {
        return playingView;
    }

    public void setPlayingView(InterviewVideoV2View playingView) {
        this.playingView = playingView;
        // Re-applies the stored canvas so a view attached after setCanvas still receives it. If no
        // canvas has been set yet, null is passed to both views.
        setCanvas(canvas);
    }

    public InterviewVideoV2View getSmallView() {
        return smallView;
    }

    public void setSmallView(InterviewVideoV2View smallView) {
        this.smallView = smallView;
        // Same re-apply step as setPlayingView; it also refreshes the playing view if one is
        // attached.
        setCanvas(canvas);
    }

    /**
     * 更新视频画面
     */
    public void updateVideoView() {
        // Call after the video state changes, since setCanvas and setPlaying do not redraw
        // anything themselves.
        if (playingView != null) playingView.updateVideo();
        if (smallView != null) smallView.updateVideo();
    }

    /**
     * 更新环视开启和关闭的状态
     */
    public void updateRoomStatusView() {
        // Call after setRoom so both views show the new state.
        if (playingView != null) playingView.updateRoomStatus();
        if (smallView != null) smallView.updateRoomStatus();
    }

    /**
     * 更新麦克风开启和关闭的状态
     */
    public void updateUserMicView() {
        // Call after setMute so both views show the new microphone state.
        if (playingView != null) playingView.updateAudioStatus();
        if (smallView != null) smallView.updateAudioStatus();
    }

    /**
     * 更新地理位置
     */
    public void updateLocationView() {
        // Call after setLocationInfo or setDisableLocation so both views show the change.
        if (playingView != null) playingView.updateLocation();
        if (smallView != null) smallView.updateLocation();
    }

    /**
     * 更新头像
     */
    public void updateProfile() {
        // Call after setAvatar or setName so both views show the new profile.
        if (playingView != null) playingView.updateProfile();
        if (smallView != null) smallView.updateProfile();
    }

    public String getSubVideoUserName() {
        return subVideoUserName;
    }

    /**
     * This value is replaced by the bean's value on the next refreshUserInfo.
     */
    public void setSubVideoUserName(String subVideoUserName) {
        this.subVideoUserName = subVideoUserName;
    }

    public String getSubVideoUserId() {
        return subVideoUserId;
    }

    public void setSubVideoUserId(String subVideoUserId) {
        this.subVideoUserId = subVideoUserId;
    }
}
