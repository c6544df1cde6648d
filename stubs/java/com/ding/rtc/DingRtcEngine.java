// Stand-in for DingRTC: no media; a channel session that checks the join parameters, keeps the local state (channel, preview, publishing, mute, subscriptions), learns of the other clients in its channel from the service's channel list (otherUserJoin / otherUserLeave, which the backend stand-in calls for the far side) and calls its listener back on the main thread as DingRTC does.
package com.ding.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /** The service's channels: channel id to the other clients' users in it. */
    private static final Map<String, Set<String>> OTHERS = new HashMap<>();
    /** Engines created and not destroyed. */
    private static final List<DingRtcEngine> ENGINES = new ArrayList<>();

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
        DingRtcEngine engine = new DingRtcEngine();
        synchronized (DingRtcEngine.class) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /** Another client's user joins the channel; an engine in it hears of it (microphone and camera on). */
    public static void otherUserJoin(String channelId, String userId) {
        List<DingRtcEngine> engines;
        synchronized (DingRtcEngine.class) {
            if (!OTHERS.computeIfAbsent(channelId, k -> new LinkedHashSet<>()).add(userId)) {
                return;
            }
            engines = new ArrayList<>(ENGINES);
        }
        for (DingRtcEngine engine : engines) {
            engine.remoteJoined(channelId, userId);
        }
    }

    /** Another client's user leaves the channel; an engine in it hears of it. */
    public static void otherUserLeave(String channelId, String userId) {
        List<DingRtcEngine> engines;
        synchronized (DingRtcEngine.class) {
            Set<String> users = OTHERS.get(channelId);
            if (users == null || !users.remove(userId)) {
                return;
            }
            engines = new ArrayList<>(ENGINES);
        }
        for (DingRtcEngine engine : engines) {
            engine.main.post(() -> {
                if (engine.listener != null && channelId.equals(engine.channelId)) {
                    engine.listener.onRemoteUserOffLineNotify(userId, DingRtcUserOfflineReason.DingRtcUserOfflineQuit);
                }
            });
        }
    }

    private static synchronized boolean isIn(String channelId, String userId) {
        Set<String> users = channelId == null ? null : OTHERS.get(channelId);
        return users != null && users.contains(userId);
    }

    private void remoteJoined(String channelId, String userId) {
        main.post(() -> {
            if (listener != null && channelId.equals(this.channelId)) {
                listener.onRemoteUserOnLineNotify(userId, 0);
                listener.onRemoteTrackAvailableNotify(userId, DingRtcAudioTrack.DingRtcAudioTrackMic, DingRtcVideoTrack.DingRtcVideoTrackCamera);
            }
        });
    }

    public void setRtcEngineEventListener(DingRtcEngineEventListener listener) {
        this.listener = listener;
    }

    /**
     * The subscription switches here do nothing and always return 0; no remote audio or video is
     * ever received.
     */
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
        List<String> present;
        synchronized (DingRtcEngine.class) {
            Set<String> users = OTHERS.get(info.channelId);
            present = users == null ? new ArrayList<>() : new ArrayList<>(users);
        }
        for (String userId : present) {
            remoteJoined(info.channelId, userId);
        }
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

    /**
     * A plain TextureView that nothing ever draws into, since this stub renders no video.
     */
    public TextureView createRenderTextureView(Context context) {
        return context == null ? null : new TextureView(context);
    }

    public int setLocalViewConfig(DingRtcVideoCanvas canvas, DingRtcVideoTrack track) {
        localCanvas = canvas;
        return 0;
    }

    /**
     * Only sets a flag: no camera is opened and no frames reach the local canvas view.
     */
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

    /**
     * Only the flag is kept; no audio is captured or sent to anyone.
     */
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
        // Only the flag flips; no camera is touched.
        frontCamera = !frontCamera;
        return 0;
    }

    /** Only the other users in the channel have info. */
    public DingRtcRemoteUserInfo getUserInfo(String uid) {
        if (!isIn(channelId, uid)) {
            return null;
        }
        DingRtcRemoteUserInfo info = new DingRtcRemoteUserInfo();
        info.userId = uid;
        return info;
    }

    /** Subscribing needs the user to be in the channel. */
    public int subscribeRemoteVideoStream(String uid, DingRtcVideoTrack track, boolean sub) {
        return channelId == null ? ERR_NOT_IN_CHANNEL : (getUserInfo(uid) == null && sub ? ERR_INVALID_PARAM : 0);
    }

    public int setRemoteViewConfig(DingRtcVideoCanvas canvas, String uid, DingRtcVideoTrack track) {
        return getUserInfo(uid) == null ? ERR_INVALID_PARAM : 0;
    }

    public void destroy() {
        synchronized (DingRtcEngine.class) {
            ENGINES.remove(this);
        }
        channelId = null;
        listener = null;
        localCanvas = null;
        previewing = false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
