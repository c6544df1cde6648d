/*
 * Keeps one OkHttp WebSocket session to the video service for a user: it asks for an auth voucher,
 * opens the socket with the user's id, name and client kind, and then sends a heartbeat every 8
 * seconds that names the current page (room or wait). Incoming text frames are JSON envelopes of
 * msgType and data: heartbeats are only logged, errors go to the listener, and other types go
 * first to pending request/response calls in SocketCallManager, otherwise to the listener as typed
 * beans. Failed connections are retried a few times, and an error that closes the instance ends it
 * for good. The instance itself is the lock shared by the heartbeat timer, the call manager and
 * every SocketCall.
 */
package com.telrevex.pro.ui.interview.video.service;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.telrevex.pro.ui.interview.service.bean.CloseBean;
import com.telrevex.pro.ui.interview.service.bean.VideoUser;
import com.telrevex.pro.ui.interview.video.service.bean.ForceExitInfo;
import com.telrevex.pro.ui.interview.video.service.bean.RoomInfoBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * This instance is also the OkHttp listener passed to Https.createWebSocket, so every connection
 * attempt reports its onOpen, onMessage, onClosing and onFailure back here.
 */
class SingleWebSocket extends WebSocketListener implements WebSocket {

    private static final LoggerFactory.Logger logger = LoggerFactory.getDefault();
    private final SocketCallManager callManager = new SocketCallManager();
    private final String userId;

    private final String userName;


    private String videoOrderNo;
    private boolean isRoom;

    private okhttp3.WebSocket webSocket;

    private static final String HEART_BEAT_MSG = "heartbeat";
    private static final int HEART_INTERVAL_TIME = 1000 * 8;
    private static final String WS_URL = "api/video/ws/server";
    // error code that is reported without closing the connection
    private static final int ERROR_CODE_CONTAIN = 10201;

    /**
     * Because the lock is this, synchronized blocks here exclude each other with any code that
     * synchronizes on the instance, and they are reentrant, so onConnectError can call close()
     * while already holding it.
     */
    private final Object lock = this;
    /**
     * Starts true and is only ever set to false in close(), so a closed instance cannot be
     * reopened and every later callback, heartbeat tick or error becomes a no-op.
     */
    private boolean isRunning = true;


    private final WebSocket.Listener listener;

    /**
     * Counts heartbeat ticks since the last incoming text frame; onMessage resets it without
     * taking the lock, hence volatile.
     */
    private volatile int mWaitCount = 0;

    private Timer heartBeatTimer;

    /**
     * Shared by the voucher path in getWebSocket and by onFailure, so both kinds of failure use up
     * the same retry budget.
     */
    private int mRetryCount;

    public SingleWebSocket(String userId, String userName, String videoOrderNo, boolean isRoom, WebSocket.Listener listener) {
        this.userId = userId;
        this.userName = userName;
        this.videoOrderNo = videoOrderNo;
        this.isRoom = isRoom;
        this.listener = listener;
        getWebSocket(userId, userName);
        mRetryCount = 0;
    }

    /**
     * Each attempt first closes any previous socket with code 1001, then fetches a voucher
     * asynchronously and opens the new socket inside the callback. With an empty voucher the count
     * climbs 0 to 1 to 2 through two re-fetches, and on the third empty answer it connects without
     * a voucher.
     */
    private void getWebSocket(String userId, String userName) {
        if (webSocket != null) {
            webSocket.close(1001, "\u521b\u5efa\u5931\u8d25\uff0c\u91cd\u5efa\u6b21\u6570" + mRetryCount);
        }
        // Only reached with more than MAX_RETRY_COUNT attempts, i.e. a count of 4 or more; the
        // error is reported before close() so that onConnectError still sees isRunning true.
        if (mRetryCount > MAX_RETRY_COUNT) {
            onConnectError(-10000003, "\u7f51\u7edc\u9519\u8bef\u91cd\u8bd5\u5931\u8d25");
            close();
            return;
        }
        InterviewVideoService.getInstance().getWebSocketAuthVoucher(videoOrderNo, userId, (code, message, data) -> {
            if (TextUtils.isEmpty(data)) {
                // without a voucher, connect anyway once the retries are used up
                if (mRetryCount > 1) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("videoUserId", userId);
                    params.put("videoUserName", userName);
                    params.put("client", App.isPad() ? "pad" : "app");
                    webSocket = Https.createWebSocket(WS_URL, params, this);
                } else {
                    mRetryCount++;
                    getWebSocket(userId, userName);
                }
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("videoUserId", userId);
                params.put("videoUserName", userName);
                params.put("client", App.isPad() ? "pad" : "app");
                params.put("voucher", data);
                webSocket = Https.createWebSocket(WS_URL, params, this);
            }

        });
    }


    @Override
    public boolean send(String msgType, JsonElement data) {
        JsonObject root = new JsonObject();
        root.addProperty("msgType", msgType);
        root.add("data", data);
        String content = root.toString();
        if (LoggerFactory.getDefault().isDebugEnable()) {
            LoggerFactory.getDefault().debug(getLogMessage("send->" + content));
        }
        if (webSocket == null) {
            Logger.d("socket is null, send", msgType, data);
            return false;
        }
        return webSocket.send(content);
    }

    @Override
    public void send(CallRequest request, CallBack callBack) {
        callManager.sendSocket(request, callBack);
    }

    @Override
    public boolean isClose() {
        synchronized (lock) {
            return !isRunning;
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            isRunning = false;
        }
        callManager.clear();
        if (webSocket != null) {
            webSocket.close(1000, "\u6b63\u5e38\u9000\u51fa");
        }
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
    }

    @Override
    public void setRoom(boolean isRoom, String videoOrderNo) {
        this.isRoom = isRoom;
        this.videoOrderNo = videoOrderNo;
        if (!isRoom) {
            this.videoOrderNo = null;
        }
        sendHeart();
    }

    @Override
    public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("onClosed. code: " + code + " reason:" + reason));
        }
    }

    @Override
    public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("onClosing. code: " + code + " reason:" + reason));
        }
        // Any close code above the normal 1000 is turned into a connection error, which notifies
        // the listener and closes this instance.
        if (code > 1000) {
            onConnectError(-10000003, "\u670d\u52a1\u5f02\u5e38");
        }
    }

    @Override
    public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        logger.error(Logger.getStackTraceString(t));
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("onFailure"));
        }
        // Failures reconnect while the count is 0, 1 or 2 (raising it to 1, 2, 3); the fourth
        // failure is reported as a network error instead.
        if (mRetryCount < MAX_RETRY_COUNT) {
            mRetryCount++;
            getWebSocket(userId, userName);
        } else {
            onConnectError(-10000003, "\u7f51\u7edc\u9519\u8bef");
        }
    }

    private static final int MAX_WAIT_COUNT = 3;
    private static final int MAX_RETRY_COUNT = 3;

    @Override
    public void onMessage(okhttp3.WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // Any text frame, not just a heartbeat reply, counts as proof that the link is alive and
        // restarts the timeout count.
        mWaitCount = 0;
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("response->" + text));
        }
        try {
            JsonObject object = Https.getGson().fromJson(text, JsonObject.class);
            String msgType = object.get("msgType").getAsString();
            if (TextUtils.equals(msgType, HEART_BEAT_MSG)) {
                if (logger.isDebugEnable()) {
                    logger.debug(getLogMessage("\u6536\u5230\u5fc3\u8df3"));
                }
            } else if (TextUtils.equals(msgType, "error")) {
                if (logger.isDebugEnable()) {
                    logger.debug(getLogMessage("\u6536\u5230\u9519\u8bef"));
                }
                // The code arrives as a string and is parsed to int; error code 10201 is only
                // forwarded, and any other code closes the connection.
                String code = object.get("data").getAsJsonObject().get("code").getAsString();
                synchronized (lock) {
                    onConnectError(Integer.parseInt(code), object.get("data").getAsJsonObject().get("msg").getAsString());
                }
            } else {
                // A pending call waiting for this type claims the data first; only unclaimed
                // messages reach the listener.
                if (!callManager.onReceive(msgType, object.get("data"))) {
                    onInnerMessage(msgType, object.get("data"));
                }
            }
        } catch (Exception e) {
            if (logger.isDebugEnable()) {
                e.printStackTrace();
                logger.debug(getLogMessage("parse error->" + text));
            }
        }
    }

    @Override
    public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("response->byteString"));
        }
    }

    @Override
    public void onOpen(okhttp3.WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("onOpen "+response.request().url()));
        }
        synchronized (lock) {
            // An open that arrives after close() is ignored, so no heartbeat starts and the
            // listener is not told of a connection it has already given up.
            if (isRunning) {
                startHeart();
                listener.onConnected();
            }
        }
    }

    /**
     * Maps each known server message type to the bean it is parsed into; types sent with null data
     * carry no payload the listener needs, and unknown types are only logged.
     */
    private void onInnerMessage(String msgType, JsonElement data) {
        if (TextUtils.isEmpty(msgType)) {
            return;
        }
        if (TextUtils.equals(msgType, "qualifying")) {
            listener.onMessage(msgType, null);//排队
        } else if (TextUtils.equals(msgType, "join")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, RoomInfoBean.class));//进入排队合适接收到
        } else if (TextUtils.equals(msgType, "refresh")) {
            listener.onMessage(msgType, null);//公证员走刷新
        }else if (TextUtils.equals(msgType, "cancel")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, VideoUser.class));//取消连线，支撑连线和取消，点对点连线
        }  else if (TextUtils.equals(msgType, "close")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, CloseBean.class));//公证员退出更多状态下
        } else if (TextUtils.equals(msgType, "forcedexit")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, ForceExitInfo.class));//人被强制退出
        }
        else if (TextUtils.equals(msgType, "refuse")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, VideoUser.class));// 当有人拒绝接受问询
        } else if (TextUtils.equals(msgType, "cancelInvitation")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, VideoUser.class));
        } else if (TextUtils.equals(msgType, "invite")) {
            listener.onMessage(msgType, Https.getGson().fromJson(data, VideoUser.class));//公证员发起邀请
        } else if (TextUtils.equals(msgType, "interviewed")) {
            listener.onMessage(msgType, null);//完成问询
        } else {
            if (logger.isDebugEnable()) {
                logger.debug(getLogMessage("message not catch msgType:" + msgType + " data:" + data));
            }
        }
    }

    private void startHeart() {
        // A reconnect calls this again, so the old timer is cancelled to avoid two heartbeat loops
        // running at once.
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
        heartBeatTimer = new Timer();
        heartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (isRunning) {
                        // The first tick fires at once. With no incoming frame the count goes 0,
                        // 1, 2, 3 over ticks at 0, 8 and 16 s, and the tick at 24 s finds it equal
                        // to MAX_WAIT_COUNT and reports a timeout.
                        if (mWaitCount++ == MAX_WAIT_COUNT) {
                            onConnectError(-10000004, "\u7f51\u7edc\u8d85\u65f6");
                        } else {
                            sendHeart();
                        }
                    }
                }
            }
        }, 0, HEART_INTERVAL_TIME);
    }

    private void sendHeart() {
        JsonObject pageInfoElement = new JsonObject();
        // The server is told which page the user is on; the order number is added only in the room
        // and only when one is known.
        pageInfoElement.addProperty("pageName", isRoom ? "room" : "wait");
        if (isRoom) {
            if (videoOrderNo != null) {
                pageInfoElement.addProperty("videoOrderNo", videoOrderNo);
            }
        }
        if (!send(HEART_BEAT_MSG, pageInfoElement)) {
            onConnectError(-10000003, "\u7f51\u7edc\u9519\u8bef");
        }
    }

    /**
     * Runs under the lock, so only the first closing error reaches a running instance; every later
     * one returns early because close() has cleared isRunning.
     */
    private void onConnectError(int errCode, String errMsg) {
        synchronized (lock) {
            if (!isRunning) {
                return;
            }
            if (errCode == ERROR_CODE_CONTAIN) {
                listener.onReceiveError(errCode, errMsg);
            } else {
                listener.onConnectError(errCode, errMsg);
                close();
            }
        }
    }

    private String getLogMessage(String log) {
        // The hash code tells apart log lines from instances that exist at the same time for the
        // same user.
        return "[webSocket" + this.hashCode() + "] user:[" + userId + "," + userName + "] " + "msg:" + log;
    }

    private static String generationId(CallRequest request) {
        // Unique requests get a fixed id built from the type they await, so a second unique send
        // for the same type joins the pending call instead of starting another; for example, an
        // awaited type of x gives "only_one_x". Other requests get a random UUID.
        return request.unique() ? "only_one_" + awaitedType(request) : UUID.randomUUID().toString();
    }

    /** The message type that answers the request: its response type, or its request type when it names none. */
    private static String awaitedType(CallRequest request) {
        return TextUtils.isEmpty(request.responseMsgType()) ? request.requestMsgType() : request.responseMsgType();
    }

    /**
     * One Timer drives the resend tasks of all calls. The map is concurrent, but every compound
     * step on it is still done under the shared lock.
     */
    private class SocketCallManager {

        private final Timer mTimer = new Timer();

        private final Map<String, SocketCall> callMap = new ConcurrentHashMap<>();

        public void sendSocket(CallRequest request, CallBack callBack) {
            synchronized (lock) {
                final String id = generationId(request);
                SocketCall call = request.unique() ? callMap.get(id) : null;
                boolean isNew = call == null;
                // Only a new call is started; a joined unique call just gains another callback and
                // keeps its current retry schedule.
                if (call == null) {
                    call = new SocketCall(id, request, this, SingleWebSocket.this, lock);
                    callMap.put(id, call);
                }
                call.addCallback(callBack);
                if (isNew) {
                    call.start();
                }
            }
        }

        public boolean onReceive(String responseId, JsonElement data) {
            // The return value tells onMessage whether the frame was consumed by a call or should
            // go on to the listener.
            synchronized (lock) {
                SocketCall call = callMap.get("only_one_" + responseId);
                // a call that is not unique is kept under a random id: it is found by the type it waits for
                if (call == null) {
                    // Several non-unique calls may await the same type; only the first one found,
                    // in the map's unspecified order, gets this reply.
                    for (SocketCall c : callMap.values()) {
                        if (!c.request.unique() && TextUtils.equals(awaitedType(c.request), responseId)) {
                            call = c;
                            break;
                        }
                    }
                }
                if (call != null) {
                    call.onReceive(data);
                }
                return call != null;
            }
        }

        public void cancel(SocketCall socketCall) {
            synchronized (lock) {
                // Removing before cancelling makes a second cancel of the same call a logged
                // no-op.
                SocketCall call = callMap.remove(socketCall.id);
                if (call != null) {
                    call.cancel();
                } else {
                    if (logger.isDebugEnable()) {
                        logger.debug(getLogMessage("call:" + socketCall.id + " not exist"));
                    }
                }
            }
        }

        public void clear() {
            synchronized (lock) {
                // Cancelling the Timer discards all scheduled resend tasks and leaves the Timer
                // unusable afterwards.
                mTimer.cancel();
                for (Map.Entry<String, SocketCall> entry : callMap.entrySet()) {
                    entry.getValue().cancel();
                }
                callMap.clear();
            }
        }
    }


    /**
     * Holds one outstanding request, the callbacks waiting on it and its resend state; it is
     * static, so it reaches the outer socket only through the WebSocket interface and the lock
     * passed in.
     */
    private static class SocketCall {
        private final WebSocket webSocket;

        private final CallRequest request;

        private final String id;

        private int retryCount;

        private final SocketCallManager callManager;
        private final Object lock;

        private boolean isCancel;

        private final List<CallBack> callBacks = new ArrayList<>();

        public SocketCall(String id, CallRequest request, SocketCallManager callManager, WebSocket webSocket, Object lock) {
            this.id = id;
            this.request = request;
            this.callManager = callManager;
            this.webSocket = webSocket;
            this.lock = lock;
        }

        private void addCallback(CallBack callBack) {
            synchronized (lock) {
                callBacks.add(callBack);
            }
        }

        private void start() {
            // The task is a single field instance and a TimerTask can be scheduled only once, so
            // start is called once per call; the first send happens immediately.
            callManager.mTimer.schedule(timerTask, 0, request.retryInterval());
        }

        private void cancel() {
            synchronized (lock) {
                timerTask.cancel();
                // The flag also stops a tick or a reply that is already waiting on the lock from
                // acting after the cancel.
                isCancel = true;
            }
        }

        private void onReceive(JsonElement data) {
            synchronized (lock) {
                // Every callback gets the same data, and the call then removes itself, which also
                // stops further resends.
                if (webSocket != null && !webSocket.isClose() && !isCancel) {
                    for (CallBack callBack : callBacks) {
                        callBack.onSuccess(data);
                    }
                    callManager.cancel(this);
                }
            }
        }

        private final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (webSocket != null && !webSocket.isClose() && !isCancel) {
                        // With request.retryCount() of 2, the ticks send at count 0 and 1, and the
                        // third tick finds 2 == 2 and fails every callback, one retry interval
                        // after the last send.
                        if (retryCount++ == request.retryCount()) {
                            if (logger.isDebugEnable()) {
                                logger.debug("socket call over retry count->id:" + id + " request:" + request);
                            }
                            for (CallBack callBack : callBacks) {
                                callBack.onError();
                            }
                            callManager.cancel(SocketCall.this);
                        } else {
                            // A refused send fails the call at once instead of waiting for the
                            // next tick.
                            if (!webSocket.send(request.requestMsgType(), request.data())) {
                                if (logger.isDebugEnable()) {
                                    logger.debug("socket call send error->id:" + id + " request:" + request);
                                }
                                for (CallBack callBack : callBacks) {
                                    callBack.onError();
                                }
                                callManager.cancel(SocketCall.this);
                            } else {
                                if (logger.isDebugEnable()) {
                                    logger.debug("send socket call->id:" + id + " count->" + retryCount + " request:" + request);
                                }
                            }
                        }
                    }
                }
            }
        };
    }
}
