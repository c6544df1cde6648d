// Stand-in for Tencent's TRTCMeeting component: one member shown in the meeting grid.
package com.tencent.liteav.meeting;

public class MemberEntity {
    private String userId;
    private String userName;
    private String userAvatar;
    private int audioVolume;
    private int quality;
    private MeetingVideoView meetingVideoView;
    private boolean showAudioEvaluation;
    private boolean muteAudio;
    private boolean muteVideo;
    private boolean videoAvailable;
    private boolean audioAvailable;
    private boolean showOutSide;
    private boolean needFresh;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserAvatar() { return userAvatar; }
    public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }
    public int getAudioVolume() { return audioVolume; }
    public void setAudioVolume(int audioVolume) { this.audioVolume = audioVolume; }
    public int getQuality() { return quality; }
    public void setQuality(int quality) { this.quality = quality; }
    public MeetingVideoView getMeetingVideoView() { return meetingVideoView; }
    public void setMeetingVideoView(MeetingVideoView view) { this.meetingVideoView = view; }
    public boolean isShowAudioEvaluation() { return showAudioEvaluation; }
    public void setShowAudioEvaluation(boolean show) { this.showAudioEvaluation = show; }
    public boolean isMuteAudio() { return muteAudio; }
    public void setMuteAudio(boolean muteAudio) { this.muteAudio = muteAudio; }
    public boolean isMuteVideo() { return muteVideo; }
    public void setMuteVideo(boolean muteVideo) { this.muteVideo = muteVideo; }
    public boolean isVideoAvailable() { return videoAvailable; }
    public void setVideoAvailable(boolean available) { this.videoAvailable = available; }
    public boolean isAudioAvailable() { return audioAvailable; }
    public void setAudioAvailable(boolean available) { this.audioAvailable = available; }
    public boolean isShowOutSide() { return showOutSide; }
    public void setShowOutSide(boolean showOutSide) { this.showOutSide = showOutSide; }
    public boolean isNeedFresh() { return needFresh; }
    public void setNeedFresh(boolean needFresh) { this.needFresh = needFresh; }
}
