/*
 * Operations the interview screen calls on its presenter: connecting, recording, cancelling or
 * hanging up the call, switching camera, muting, trace logging, and reading the order number.
 */
package com.telrevex.pro.ui.interview.video.v2;

import com.telrevex.pro.ui.interview.video.service.TraceLogEnum;
import com.google.gson.JsonObject;

interface InterviewV2Presenter {
    // 开始视频连接
    void start();

    // 开始录制
    void startRecord();

    // 结束录制
    void stopRecord();

    // 取消本次视频
    void cancelConnect();

    /*
     * 视频挂断
     * */
    void hangup();

    /*
     * 切换镜头
     * */
    void switchCamera();

    /*
     * 静音开启或关闭
     * */
    void muteLocalAudio(boolean is_mute);

    void destroy();

    void tradeLog(TraceLogEnum traceLogEnum, JsonObject tracePayload);

    String getOrderNo();

}
