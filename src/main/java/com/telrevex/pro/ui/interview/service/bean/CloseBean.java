package com.telrevex.pro.ui.interview.service.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 视频连线中对方挂断（socket 消息 close）的内容
 */
public class CloseBean {

    @SerializedName(value = "id", alternate = {"videoUserId", "userId"})
    private String id;

    @SerializedName("videoOrderNo")
    private String videoOrderNo;

    /** 挂断一方的 id */
    public String getId() {
        return id;
    }

    public String getVideoOrderNo() {
        return videoOrderNo;
    }
}
