/*
 * Describes one participant in a video interview as Gson-mapped JSON: identity, role, connection
 * and room presence, an invitation flag, and an optional sub-user name and id. Instances appear in
 * the interview detail participant list and in queue items, whose permission checks read the id,
 * conn and inTheRoom fields.
 */
package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;

public class IntervieweeBean {
    @SerializedName(value = "videoUserId")
    private String videoUserId;
    
    @SerializedName(value = "videoUserName")
    private String videoUserName;
    
    @SerializedName(value = "videoUserRole")
    private String videoUserRole;
    
    /**
     * Read by VideoQueueItemBean.isAllowHangup, where any other participant with conn true blocks
     * hanging up.
     */
    @SerializedName(value = "conn")
    private boolean conn;
    
    /**
     * Read by VideoQueueItemBean.isAllowReject, where an invited user who is already in the room
     * may not reject.
     */
    @SerializedName(value = "inTheRoom")
    private boolean inTheRoom;

    /**
     * Kept as an int, unlike the boolean invitation flag on VideoQueueItemBean, so the two cannot
     * be compared without conversion.
     */
    @SerializedName(value = "isInvited")
    private int isInvited;

    @SerializedName("subVideoUserName")
    private String subVideoUserName;

    @SerializedName("subVideoUserId")
    private String subVideoUserId;

    public String getVideoUserId() {
        return videoUserId;
    }

    public void setVideoUserId(String videoUserId) {
        this.videoUserId = videoUserId;
    }

    public String getVideoUserName() {
        return videoUserName;
    }

    public void setVideoUserName(String videoUserName) {
        this.videoUserName = videoUserName;
    }

    public String getVideoUserRole() {
        return videoUserRole;
    }

    public void setVideoUserRole(String videoUserRole) {
        this.videoUserRole = videoUserRole;
    }

    public boolean isConn() {
        return conn;
    }

    public void setConn(boolean conn) {
        this.conn = conn;
    }

    public boolean isInTheRoom() {
        return inTheRoom;
    }

    public void setInTheRoom(boolean inTheRoom) {
        this.inTheRoom = inTheRoom;
    }

    public int getIsInvited() {
        return isInvited;
    }

    public void setIsInvited(int isInvited) {
        this.isInvited = isInvited;
    }

    public String getSubVideoUserName() {
        return subVideoUserName;
    }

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
