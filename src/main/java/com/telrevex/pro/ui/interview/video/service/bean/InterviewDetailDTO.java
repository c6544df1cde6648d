/*
 * Carries an interview order's details as parsed by Gson, including its participants and the user
 * assigned as interviewer. Its permission checks are derived from these fields: whether the order
 * is finished, whether a given user is the interviewer, and whether that user may change meeting
 * recording.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterviewDetailDTO {
    @SerializedName(value = "appId")
    private String appId;
    @SerializedName(value = "bizOrderNo")
    private String bizOrderNo;
    @SerializedName(value = "channel")
    private String channel;

    @SerializedName(value = "orderNo")
    private String orderNo;

    @SerializedName(value = "meetingRecord")
    /**
     * 是否允许公证员在会议室中 对会议进行录制
     * 0 不允许
     * 1允许
     */
    private int meetingRecord;

    @SerializedName(value = "status")
    private int status;

    @SerializedName(value = "opNotaryId")
    private String opNotaryId;

    @SerializedName(value = "videoUsers")
    private List<IntervieweeBean> videoUsers;

    public List<IntervieweeBean> getVideoUsers() {
        return videoUsers;
    }

    public void setVideoUsers(List<IntervieweeBean> videoUsers) {
        this.videoUsers = videoUsers;
    }

    public String getBizOrderNo() {
        return bizOrderNo;
    }

    public void setBizOrderNo(String bizOrderNo) {
        this.bizOrderNo = bizOrderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getMeetingRecord() {
        return meetingRecord;
    }

    public void setMeetingRecord(int meetingRecord) {
        this.meetingRecord = meetingRecord;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOpNotaryId() {
        return opNotaryId;
    }

    public void setOpNotaryId(String opNotaryId) {
        this.opNotaryId = opNotaryId;
    }

    /**
     * True only when status equals 99. Any other code counts as not complete, including the
     * default 0 left when the field is absent from the JSON.
     */
    public boolean isComplete() {
        return status == 99;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null userId matches when opNotaryId is also
     * null.
     */
    public boolean isInterviewer(String userId) {
        return TextUtils.equals(userId, opNotaryId);
    }

    /**
     * Both conditions are required: meetingRecord must be 1 and userId must match opNotaryId. For
     * example, meetingRecord 0 denies even the interviewer.
     */
    public boolean isAllowEditMeetingRecord(String userId) {
        return meetingRecord == 1 && isInterviewer(userId);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Compares appId against a fixed identifier. A null appId returns false because the literal is
     * the receiver of equals.
     */
    public boolean isHouseKeeper() {
        return "472221028608249856".equals(appId);
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
