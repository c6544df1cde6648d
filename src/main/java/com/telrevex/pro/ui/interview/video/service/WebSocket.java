/*
 * Declares a socket that sends call requests and named JSON events, records whether it is in a
 * meeting room, and reports connection and message outcomes to a Listener.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.google.gson.JsonElement;

public interface WebSocket {
    
    /**
     * Reports the outcome through CallBack, either onSuccess with JSON data or onError, instead of
     * through a return value.
     */
    void send(CallRequest request, CallBack callBack);

    boolean send(String event, JsonElement data);

    boolean isClose();

    void close();

    /**
     * webSocket是否处于房间中
     */
    void setRoom(boolean room, String meetingId);

    public static interface Listener {
        /**
         * websocket 链接成功
         */
        void onConnected();

        /**
         * websocket 链接失败
         */
        void onConnectError(int code, String message);

        /**
         * 消息接收错误
         */
        void onReceiveError(int code, String message);

        /**
         * websocket 收到消息
         */
        void onMessage(String event, Object data);
    }

    public static interface CallBack {
        void onSuccess(JsonElement data);

        void onError();
    }
}
