// Stand-in for DingRTC: no media; a single-party channel session that checks the join parameters, keeps the local state (channel, preview, publishing, mute, subscriptions) and calls its listener back on the main thread as DingRTC does when nobody else is in the channel.
package com.ding.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

public class DingRtcEngine {
    public static final int ERR_INVALID_PARAM = -1;
    public static final int ERR_NOT_IN_CHANNEL = -2;

    public enum DingRtcAudioTrack {
        DingRtcAudioTrackNo(0), DingRtcAudioTrackMic(1);
        private final int value;

        DingRtcAudioTrack(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DingRtcVideoTrack {
        DingRtcVideoTrackNo(0), DingRtcVideoTrackCamera(1), DingRtcVideoTrackScreen(2), DingRtcVideoTrackBoth(3);
        private final int value;

        DingRtcVideoTrack(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DingRtcUserOfflineReason {
        DingRtcUserOfflineQuit(0), DingRtcUserOfflineDropped(1);
        private final int value;

        DingRtcUserOfflineReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DingRtcVideoStreamType { DingRtcVideoStreamTypeFHD, DingRtcVideoStreamTypeLD }

    public enum DingRtcRenderMode { DingRtcRenderModeAuto, DingRtcRenderModeStretch, DingRtcRenderModeFill, DingRtcRenderModeCrop }

    public static class DingRtcVideoCanvas {
        public View view;
        public DingRtcRenderMode renderMode = DingRtcRenderMode.DingRtcRenderModeAuto;
    }

    public static class DingRtcStats {
        public long callDuration;
    }

    /** A remote user of the channel. */
    public static class DingRtcRemoteUserInfo {
        public String userId;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private DingRtcEngineEventListener listener;
    private String channelId;
    private long joinedAt;
    private DingRtcVideoCanvas localCanvas;
    private boolean previewing;
    private boolean publishAudio;
    private boolean publishVideo;
    private boolean audioMuted;
    private boolean frontCamera = true;

    private DingRtcEngine() {
    }

    public static DingRtcEngine create(Context context, String extras) {
        return new DingRtcEngine();
    }

    public void setRtcEngineEventListener(DingRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public int subscribeAllRemoteAudioStreams(boolean sub) {
        return 0;
    }

    public int subscribeAllRemoteVideoStreams(boolean sub) {
        return 0;
    }

    public int setRemoteDefaultVideoStreamType(DingRtcVideoStreamType type) {
        return 0;
    }

    /** 0 and, later, onJoinChannelResult(0); ERR_INVALID_PARAM when app, channel or user is missing. */
    public int joinChannel(DingRtcAuthInfo info, String userName) {
        if (info == null || isEmpty(info.appId) || isEmpty(info.channelId) || isEmpty(info.userId)) {
            return ERR_INVALID_PARAM;
        }
        final long start = SystemClock.elapsedRealtime();
        channelId = info.channelId;
        joinedAt = start;
        final String uid = info.userId;
        main.post(() -> {
            if (listener != null && channelId != null) {
                listener.onJoinChannelResult(0, channelId, uid, (int) (SystemClock.elapsedRealtime() - start));
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channelId == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        final DingRtcStats stats = new DingRtcStats();
        stats.callDuration = (SystemClock.elapsedRealtime() - joinedAt) / 1000;
        channelId = null;
        publishAudio = false;
        publishVideo = false;
        main.post(() -> {
            if (listener != null) {
                listener.onLeaveChannelResult(0, stats);
            }
        });
        return 0;
    }

    public TextureView createRenderTextureView(Context context) {
        return context == null ? null : new TextureView(context);
    }

    public int setLocalViewConfig(DingRtcVideoCanvas canvas, DingRtcVideoTrack track) {
        localCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        if (localCanvas == null) {
            return ERR_INVALID_PARAM;
        }
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int publishLocalAudioStream(boolean enable) {
        publishAudio = enable && channelId != null;
        return channelId == null && enable ? ERR_NOT_IN_CHANNEL : 0;
    }

    public int publishLocalVideoStream(boolean enable) {
        publishVideo = enable && channelId != null;
        return channelId == null && enable ? ERR_NOT_IN_CHANNEL : 0;
    }

    public int muteLocalAudio(boolean mute) {
        audioMuted = mute;
        return 0;
    }

    /** 0 when the camera turned; the engine starts on the front camera. */
    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    /** Only users in the channel have info; alone in the channel there are none. */
    public DingRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    /** Subscribing needs the user to be in the channel. */
    public int subscribeRemoteVideoStream(String uid, DingRtcVideoTrack track, boolean sub) {
        return channelId == null ? ERR_NOT_IN_CHANNEL : (getUserInfo(uid) == null && sub ? ERR_INVALID_PARAM : 0);
    }

    public int setRemoteViewConfig(DingRtcVideoCanvas canvas, String uid, DingRtcVideoTrack track) {
        return getUserInfo(uid) == null ? ERR_INVALID_PARAM : 0;
    }

    public void destroy() {
        channelId = null;
        listener = null;
        localCanvas = null;
        previewing = false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
