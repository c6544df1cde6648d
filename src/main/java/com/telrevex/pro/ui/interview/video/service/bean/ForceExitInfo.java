package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 被强制退出（socket 消息 forcedexit）：exitType 1 账号在其他设备登录，2 同一设备被他人使用
 */
public class ForceExitInfo {

    @SerializedName("exitType")
    private int exitType;

    @SerializedName("clientType")
    private String clientType;

    @SerializedName("deviceId")
    private String deviceId;

    public int getExitType() {
        return exitType;
    }

    public String getClientType() {
        return clientType;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
