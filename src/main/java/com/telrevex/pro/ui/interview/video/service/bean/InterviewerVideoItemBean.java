package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 视频连线订单下录制的一段视频（接口 videoInfos 中的一项）
 */
public class InterviewerVideoItemBean {

    @SerializedName("videoOrderNo")
    public String videoOrderNo;

    @SerializedName(value = "videoUrl", alternate = {"url", "fileUrl"})
    public String videoUrl;

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("createTime")
    public String createTime;

    /** 时长（秒） */
    @SerializedName("duration")
    public long duration;
}
