/*
 * Defines a fixed set of trace-log event keys for a video interview session. Each constant pairs a
 * machine-readable name with a Chinese display label, and callers read both through the two
 * getters.
 */
package com.telrevex.pro.ui.interview.video.service;

public enum TraceLogEnum {
    enterRoom("enterRoom","进入房间"),
    startRecord("startRecord","开始录制"),
    stopRecord("stopRecord","停止录制"),
    restartRecord("restartRecord","重新录制"),
    hangup("hangup","挂断视频连线"),
    call("call","拨号"),
    muteAudio("muteAudio","是否静音"),
    remoteEnter("remoteEnter","有人进入房间"),
    remoteLeave("remoteLeave","有人离开房间"),
    leaveRoom("leaveRoom","离开房间"),
    orderDetail("orderDetail","订单详情"),
    faceAuth("faceAuth","实人核验"),
    interviewVideo("interviewVideo","视频记录"),
    interviewFace("interviewFace","比对结果"),
    inviteNotary("inviteNotary","邀请人员"),
    ;
    /**
     * Every entry passes its own identifier here, so getName() returns the same text as the
     * built-in name().
     */
    private final String name;
    private final String content;

    TraceLogEnum(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
