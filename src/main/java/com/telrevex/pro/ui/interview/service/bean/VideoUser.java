package com.telrevex.pro.ui.interview.service.bean;

import com.google.gson.annotations.SerializedName;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;

/**
 * 视频连线中的一个参与人：发起连线时提交的成员，也是 socket 消息（邀请、拒绝、取消）的内容
 */
public class VideoUser {

    @SerializedName(value = "videoUserId", alternate = {"id", "userId"})
    private String id;

    @SerializedName(value = "videoUserName", alternate = {"userName", "name"})
    private String userName;

    /** 角色：client 当事人，notary 公证员 */
    @SerializedName(value = "videoUserRole", alternate = {"role"})
    private String role;

    @SerializedName("videoOrderNo")
    private String videoOrderNo;

    public VideoUser() {
    }

    public VideoUser(String id, String userName, String role) {
        this.id = id;
        this.userName = userName;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getRole() {
        return role;
    }

    public String getVideoOrderNo() {
        return videoOrderNo;
    }

    /**
     * 本参与人作为视频人员列表中的一项（id、姓名、角色）
     */
    public IntervieweeBean intervieweeBean() {
        IntervieweeBean bean = new IntervieweeBean();
        bean.setVideoUserId(id);
        bean.setVideoUserName(userName);
        bean.setVideoUserRole(role);
        return bean;
    }
}
