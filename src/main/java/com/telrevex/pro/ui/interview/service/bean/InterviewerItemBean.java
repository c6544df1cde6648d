package com.telrevex.pro.ui.interview.service.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 可邀请面签的人员：主公证员（type 0）或协办人员（type 1），
 * 在线状态 status：1 在线，2 忙碌，3 离线
 */
public class InterviewerItemBean {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private int type;

    @SerializedName("avatarId")
    private String avatarId;

    @SerializedName("realName")
    private String name;

    @SerializedName("username")
    private String accountName;

    @SerializedName("status")
    private int status;

    public InterviewerItemBean(String id, int type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
