// Stand-in for Tencent TRTC: no media; a room session that checks the room parameters, keeps the local state (room, preview, mute, remote views), learns of the other clients in its room from the cloud's room list (otherUserEnter / otherUserLeave, which the backend stand-in calls for the far side) and calls its listener back on the main thread as TRTC does.
package com.tencent.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;

    private static TRTCCloud instance;
    /** The cloud's rooms: room id to the other clients' users in it. */
    private static final Map<Integer, Set<String>> OTHERS = new HashMap<>();

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TXCloudVideoView localView;
    private boolean localAudio;
    private boolean localAudioMuted;
    private TRTCCloudDef.TRTCVideoEncParam encParam;

    private TRTCCloud(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud(context);
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        // Unlike TRTC, which releases the engine, this only drops the listener; the static OTHERS
        // room list outlives it and is seen by the next sharedInstance.
        if (instance != null) {
            instance.listener = null;
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    /** Enters the room (onEnterRoom with the time taken) or reports the missing parameter (onError, onEnterRoom < 0). */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        if (params == null || params.sdkAppId == 0 || params.roomId == 0 || isEmpty(params.userId) || isEmpty(params.userSig)) {
            post(l -> {
                l.onError(ERR_ENTER_ROOM_PARAM_NULL, "room parameters missing", new Bundle());
                l.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL);
            });
            return;
        }
        room = params;
        // A positive result is the milliseconds taken, as in TRTC, but no server is reached, so
        // every call that passes the check succeeds; Math.max keeps a 0 ms entry from reading as
        // no result.
        post(l -> l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start)));
        for (String userId : others(params.roomId)) {
            remoteEntered(params.roomId, userId);
        }
    }

    /** Another client's user enters the room; a session in that room hears of it (audio and video on). */
    public static void otherUserEnter(int roomId, String userId) {
        TRTCCloud cloud;
        synchronized (TRTCCloud.class) {
            if (!OTHERS.computeIfAbsent(roomId, k -> new LinkedHashSet<>()).add(userId)) {
                return;
            }
            cloud = instance;
        }
        if (cloud != null) {
            cloud.remoteEntered(roomId, userId);
        }
    }

    /** Another client's user leaves the room; a session in that room hears of it. */
    public static void otherUserLeave(int roomId, String userId) {
        TRTCCloud cloud;
        synchronized (TRTCCloud.class) {
            Set<String> users = OTHERS.get(roomId);
            if (users == null || !users.remove(userId)) {
                return;
            }
            cloud = instance;
        }
        if (cloud != null) {
            cloud.post(l -> {
                if (cloud.inRoom(roomId)) {
                    cloud.remoteViews.remove(userId);
                    l.onUserVideoAvailable(userId, false);
                    l.onUserAudioAvailable(userId, false);
                    l.onRemoteUserLeaveRoom(userId, 0);
                }
            });
        }
    }

    private static synchronized List<String> others(int roomId) {
        Set<String> users = OTHERS.get(roomId);
        return users == null ? new ArrayList<>() : new ArrayList<>(users);
    }

    private void remoteEntered(int roomId, String userId) {
        post(l -> {
            if (inRoom(roomId)) {
                l.onRemoteUserEnterRoom(userId);
                l.onUserVideoAvailable(userId, true);
                l.onUserAudioAvailable(userId, true);
            }
        });
    }

    private boolean inRoom(int roomId) {
        return room != null && room.roomId == roomId;
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        room = null;
        remoteViews.clear();
        post(l -> l.onExitRoom(0));
    }

    public boolean isInRoom() {
        return room != null;
    }

    /** Sent when in the room (the other clients have no app here to read it). */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        // Nothing is sent, so no listener anywhere gets onRecvCustomCmdMsg, and no size or rate
        // limit is checked.
        return room != null && data != null;
    }

    public void startLocalAudio(int quality) {
        // TRTC opens the microphone here; this stub only sets the flag and ignores quality.
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    /**
     * Empty here: TRTC applies this rotation, fill mode and mirroring to the local picture.
     */
    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        updateLocalView(view);
    }

    /** The local picture goes to this view (it gets a texture to render into). */
    public void updateLocalView(TXCloudVideoView view) {
        localView = view;
        if (view != null && view.getVideoView() == null) {
            view.addVideoView(new TextureView(view.getContext()));
        }
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public boolean isLocalPreviewing() {
        return localView != null;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        // Only records the view; no remote picture is ever drawn into it, unlike TRTC.
        remoteViews.put(userId, view);
    }

    public void updateRemoteView(String userId, int streamType, TXCloudVideoView view) {
        if (remoteViews.containsKey(userId)) {
            remoteViews.put(userId, view);
        }
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private interface Event {
        void send(TRTCCloudListener l);
    }

    private void post(Event event) {
        main.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) {
                event.send(l);
            }
        });
    }
}
