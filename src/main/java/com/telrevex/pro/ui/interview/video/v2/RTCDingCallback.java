/*
 * Callback contract for a real-time channel: join and leave results, remote users coming online or
 * going offline, and remote track availability.
 */
package com.telrevex.pro.ui.interview.video.v2;

public interface RTCDingCallback {

    void onLeaveChannelResult(int code);

    void onJoinChannelResult(int code, String uid, String channelId, int elapsed);

    void onRemoteUserOnLineNotify(String userId, int elapsed);

    void onRemoteUserOffLineNotify(String userId, int reason);

    void onRemoteTrackAvailableNotify(String userId, boolean available, int trackType);

}
