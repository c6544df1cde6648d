package com.telrevex.pro.ui.interview.video.service.bean;

import com.google.gson.annotations.SerializedName;
import com.telrevex.pro.ui.interview.service.bean.VideoUser;

import java.util.List;

/**
 * 创建视频连线订单的请求体
 */
public class CreateVideoOrderDTO {

    @SerializedName("notaryFileId")
    public String notaryFileId;

    @SerializedName("opNotaryId")
    public String opNotaryId;

    @SerializedName("opNotaryGroup")
    public String opNotaryGroup;

    @SerializedName("videoUsers")
    public List<VideoUser> videoUsers;
}
