// Stand-in for Tencent's TRTCMeeting component: no media or IM; a meeting that checks login and room, keeps the local state (profile, room, owner, microphone, camera, muted users), learns of the other clients in its room from the cloud's room list (otherUserEnter / otherUserLeave, which the backend stand-in calls for the far side) and answers on the main thread as the component does.
package com.tencent.liteav.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCMeeting {
    public static final int ERR_NOT_LOGGED_IN = -1;
    public static final int ERR_ROOM_EXISTS = -2;
    public static final int ERR_NOT_IN_ROOM = -3;
    public static final int ERR_USER_NOT_FOUND = -4;

    private static TRTCMeeting instance;
    /** Rooms created in this process and not destroyed yet. */
    private static final Set<Integer> CREATED_ROOMS = new HashSet<>();
    /** The cloud's meeting rooms: room id to the other clients' users in it (id to name). */
    private static final Map<Integer, Map<String, String>> OTHERS = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> mutedRemoteAudio = new HashSet<>();
    private TRTCMeetingDelegate delegate;
    private int sdkAppId;
    private String userId;
    private String userSig;
    private boolean loggedIn;
    private final TRTCMeetingDef.UserInfo self = new TRTCMeetingDef.UserInfo();
    private int roomId;
    private boolean owner;
    private boolean microphoneOn;
    private boolean speakerOn = true;
    private TXCloudVideoView cameraView;
    private final TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

    /**
     * The context is ignored in this stub, while the component uses it to set up its TRTC cloud.
     */
    public static synchronized TRTCMeeting sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCMeeting();
        }
        return instance;
    }

    public void setDelegate(TRTCMeetingDelegate delegate) {
        this.delegate = delegate;
    }

    public void initAppId(int sdkAppId, String userId, String userSig) {
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.userSig = userSig;
    }

    public void login(int sdkAppId, String userId, String userSig, TRTCMeetingCallback.ActionCallback cb) {
        initAppId(sdkAppId, userId, userSig);
        boolean ok = sdkAppId != 0 && userId != null && !userId.isEmpty() && userSig != null && !userSig.isEmpty();
        loggedIn = ok;
        self.userId = userId;
        answer(cb, ok ? 0 : ERR_NOT_LOGGED_IN, ok ? "login success" : "login params missing");
    }

    public void logout(TRTCMeetingCallback.ActionCallback cb) {
        loggedIn = false;
        answer(cb, 0, "logout success");
    }

    public void setSelfProfile(String userName, String avatarURL, TRTCMeetingCallback.ActionCallback cb) {
        self.userName = userName;
        self.userAvatar = avatarURL;
        answer(cb, 0, "success");
    }

    /** Creates and enters the room; fails with ERR_ROOM_EXISTS when it was created before (then enterMeeting is the way in). */
    public void createMeeting(int roomId, TRTCMeetingCallback.ActionCallback cb) {
        if (!loggedIn) {
            answer(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (CREATED_ROOMS) {
            if (roomId <= 0 || !CREATED_ROOMS.add(roomId)) {
                answer(cb, ERR_ROOM_EXISTS, "room exists or invalid");
                return;
            }
        }
        this.roomId = roomId;
        owner = true;
        answer(cb, 0, "create meeting success");
        othersEntered(roomId);
    }

    /** Another client's user enters the meeting room; a meeting in that room hears of it (audio and video on). */
    public static void otherUserEnter(int roomId, String userId, String userName) {
        TRTCMeeting meeting;
        synchronized (TRTCMeeting.class) {
            Map<String, String> users = OTHERS.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
            if (users.containsKey(userId)) {
                return;
            }
            users.put(userId, userName == null ? userId : userName);
            meeting = instance;
        }
        if (meeting != null) {
            meeting.remoteEntered(roomId, userId);
        }
    }

    /** Another client's user leaves the meeting room; a meeting in that room hears of it. */
    public static void otherUserLeave(int roomId, String userId) {
        TRTCMeeting meeting;
        synchronized (TRTCMeeting.class) {
            Map<String, String> users = OTHERS.get(roomId);
            if (users == null || users.remove(userId) == null) {
                return;
            }
            meeting = instance;
        }
        if (meeting != null) {
            meeting.main.post(() -> {
                if (meeting.delegate != null && meeting.roomId == roomId) {
                    meeting.delegate.onUserLeaveRoom(userId);
                }
            });
        }
    }

    private static synchronized String otherName(int roomId, String userId) {
        Map<String, String> users = OTHERS.get(roomId);
        return users == null ? null : users.get(userId);
    }

    private void othersEntered(int roomId) {
        List<String> present;
        synchronized (TRTCMeeting.class) {
            Map<String, String> users = OTHERS.get(roomId);
            present = users == null ? new ArrayList<>() : new ArrayList<>(users.keySet());
        }
        for (String userId : present) {
            remoteEntered(roomId, userId);
        }
    }

    private void remoteEntered(int roomId, String userId) {
        main.post(() -> {
            if (delegate != null && this.roomId == roomId) {
                delegate.onUserEnterRoom(userId);
                delegate.onUserVideoAvailable(userId, true);
                delegate.onUserAudioAvailable(userId, true);
            }
        });
    }

    public void enterMeeting(int roomId, TRTCMeetingCallback.ActionCallback cb) {
        if (!loggedIn || roomId <= 0) {
            answer(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        this.roomId = roomId;
        owner = false;
        answer(cb, 0, "enter meeting success");
        othersEntered(roomId);
    }

    public void leaveMeeting(TRTCMeetingCallback.ActionCallback cb) {
        roomId = 0;
        owner = false;
        answer(cb, 0, "leave meeting success");
    }

    public void destroyMeeting(int roomId, TRTCMeetingCallback.ActionCallback cb) {
        synchronized (CREATED_ROOMS) {
            CREATED_ROOMS.remove(roomId);
        }
        if (this.roomId == roomId) {
            this.roomId = 0;
            owner = false;
        }
        answer(cb, 0, "destroy meeting success");
    }

    public boolean isInMeeting() {
        return roomId != 0;
    }

    public void startMicrophone() {
        microphoneOn = true;
    }

    public void stopMicrophone() {
        microphoneOn = false;
    }

    public boolean isMicrophoneOn() {
        return microphoneOn;
    }

    public void setSpeaker(boolean useSpeaker) {
        speakerOn = useSpeaker;
    }

    /**
     * Does nothing here, so onUserVolumeUpdate never fires, while in the component enabling it
     * starts those volume callbacks.
     */
    public void enableAudioEvaluation(boolean enable) {
    }

    public void setAudioQuality(int quality) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setVideoResolution(int resolution) {
        encParam.videoResolution = resolution;
    }

    public void setVideoFps(int fps) {
        encParam.videoFps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        encParam.videoBitrate = bitrate;
    }

    /** The camera picture goes to this view (it gets a texture to render into). */
    public void startCameraPreview(boolean frontCamera, TXCloudVideoView view) {
        // frontCamera is ignored in this stub, while the component opens the front or rear camera
        // by it.
        cameraView = view;
        if (view != null && view.getVideoView() == null) {
            view.addVideoView(new TextureView(view.getContext()));
        }
    }

    public void stopCameraPreview() {
        cameraView = null;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mutedRemoteAudio.add(userId);
        } else {
            mutedRemoteAudio.remove(userId);
        }
    }

    /** The local user or another user in the meeting. */
    public void getUserInfo(String userId, TRTCMeetingCallback.UserListCallback cb) {
        final boolean isSelf = userId != null && userId.equals(self.userId) && roomId != 0;
        final String otherName = roomId == 0 ? null : otherName(roomId, userId);
        final TRTCMeetingDef.UserInfo other = new TRTCMeetingDef.UserInfo();
        other.userId = userId;
        other.userName = otherName;
        main.post(() -> {
            if (cb != null) {
                boolean found = isSelf || otherName != null;
                cb.onCallback(found ? 0 : ERR_USER_NOT_FOUND, found ? "success" : "user not in meeting",
                        isSelf ? Collections.singletonList(self) : found ? Collections.singletonList(other) : new ArrayList<>());
            }
        });
    }

    /** A remote picture needs the user in the meeting (it gets a texture to render into). */
    public void startRemoteView(String userId, TXCloudVideoView view, TRTCMeetingCallback.ActionCallback cb) {
        boolean present = roomId != 0 && otherName(roomId, userId) != null;
        if (present && view != null && view.getVideoView() == null) {
            view.addVideoView(new TextureView(view.getContext()));
        }
        answer(cb, roomId == 0 ? ERR_NOT_IN_ROOM : present ? 0 : ERR_USER_NOT_FOUND, present ? "success" : "user not in meeting");
    }

    public void stopRemoteView(String userId, TRTCMeetingCallback.ActionCallback cb) {
        answer(cb, 0, "success");
    }

    private void answer(TRTCMeetingCallback.ActionCallback cb, int code, String msg) {
        if (cb != null) {
            main.post(() -> cb.onCallback(code, msg));
        }
    }
}
