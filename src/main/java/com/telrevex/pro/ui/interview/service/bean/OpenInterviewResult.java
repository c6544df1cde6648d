/*
 * Result of opening an interview: the notary's online status number and, when a video call was
 * created, its work number stored as the order number.
 */
package com.telrevex.pro.ui.interview.service.bean;

public class OpenInterviewResult {

    private int onlineStatus;
    private String videoOrderNo;

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getVideoOrderNo() {
        return videoOrderNo;
    }

    public void setVideoOrderNo(String videoOrderNo) {
        this.videoOrderNo = videoOrderNo;
    }
}
