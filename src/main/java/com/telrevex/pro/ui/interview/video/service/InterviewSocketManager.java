/*
 * Keeps one reconnecting interview socket per user id and answers process-wide questions about
 * them, such as whether any is in a room and which video order it serves. Callers get a Socket
 * from the singleton, bind a WebSocket.Listener to start it and unbind to stop it. SocketImpl
 * builds a SingleWebSocket, forwards its events to every bound listener, and after each connect
 * error retries after 1, 2, 4 and 8 seconds, then starts over at 1. Most state sits behind the
 * lock of the manager or of each SocketImpl, and every callback from a dropped connection is
 * ignored once isDisconnect is set.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class InterviewSocketManager {

    /**
     * volatile lets getInstance return a fully built instance without locking; the second check
     * inside the lock keeps two racing threads from creating two managers.
     */
    private static volatile InterviewSocketManager INSTANCE;


    public static InterviewSocketManager getInstance() {
        if (INSTANCE == null) {
            synchronized (InterviewSocketManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterviewSocketManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Keyed by user id and only touched inside the manager's synchronized methods.
     */
    private final Map<String, Socket> socketMap = new HashMap<>();


    private InterviewSocketManager() {
    }

    public synchronized boolean isRoom() {
        Collection<Socket> sockets = socketMap.values();
        for (Socket socket : sockets) {
            if (socket.isRoom()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the order number of the first socket found in a room, or null if none is. HashMap
     * order is unspecified, so with several sockets in rooms any one of them may be chosen.
     */
    public synchronized String getProcessingVideoOrderNo() {
        Collection<Socket> sockets = socketMap.values();
        for (Socket socket : sockets) {
            if (socket.isRoom()) {
                return socket.getOrderVideoNo();
            }
        }
        return null;
    }


    /**
     * Uses the logged-in user from App and returns null when nobody is logged in. The real name is
     * set only when the socket is first made, so a later name change does not reach an existing
     * socket.
     */
    public synchronized Socket getSocket() {
        UserBean user = App.getCurrentUser();
        if (user == null) {
            return null;
        }
        Socket socket = socketMap.get(user.id);
        if (socket == null) {
            socket = new SocketImpl(user.id);
            socket.setUserName(user.realName);
            socketMap.put(user.id, socket);
        }
        return socket;
    }

    /**
     * Unlike getSocket(), no user name is set here, so a socket first created this way keeps a
     * null name.
     */
    public synchronized Socket getSocket(String uid) {
        Socket socket = socketMap.get(uid);
        if (socket == null) {
            socket = new SocketImpl(uid);
            socketMap.put(uid, socket);
        }
        return socket;
    }

    /**
     * Closes every socket and empties the map, so the next getSocket call builds a new SocketImpl
     * that starts disconnected.
     */
    public synchronized void disconnect() {
        Collection<Socket> sockets = socketMap.values();
        for (Socket socket : sockets) {
            socket.disconnect();
        }
        socketMap.clear();
    }


    /**
     * One user's connection and its listeners. isDisconnect also acts as the stop flag: it starts
     * true so the first bind connects, and detach sets it again so pending retries and late events
     * from the old connection do nothing.
     */
    static class SocketImpl implements Socket {

        /**
         * Bounds of the retry delay in milliseconds, as passed to Timer.schedule; the delay
         * doubles from the minimum and wraps back once it reaches the maximum.
         */
        private static final long MIN_RETRY_INTERVAL = 1_000L;
        private static final long MAX_RETRY_INTERVAL = 8_000L;
        private String videoOrderNo;
        private boolean isRoom;
        private final String userId;
        private String userName;

        private WebSocket mWebSocket;
        private final List<WebSocket.Listener> listeners = new ArrayList<>();
        private Timer mDelayRetryTimer;
        private long mCurrentRetryInterval = MIN_RETRY_INTERVAL;
        private boolean isDisconnect = true;
        /**
         * Set only after the current connection reports onConnected and cleared on a connect error
         * or detach; bind uses it to tell a late listener the socket is already connected.
         */
        private boolean isConnected = false;

        SocketImpl(String userId) {
            this.userId = userId;
        }

        @Override
        public String getOrderVideoNo() {
            return videoOrderNo;
        }

        @Override
        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public synchronized boolean isRoom() {
            return isRoom;
        }

        /**
         * Stored for the next connect, which passes it to the new SingleWebSocket, and also
         * forwarded to the live connection if there is one.
         */
        @Override
        public void setRoom(boolean isRoom, String videoOrderNo) {
            this.isRoom = isRoom;
            this.videoOrderNo = videoOrderNo;
            if (mWebSocket != null) {
                mWebSocket.setRoom(isRoom, videoOrderNo);
            }
        }

        /**
         * A listener already in the list is ignored. A new listener bound while connected gets
         * onConnected at once, because the connection's own onConnected has already fired; only a
         * bind made while disconnected starts a connection.
         */
        @Override
        public synchronized void bind(WebSocket.Listener listener) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            if (isConnected) {
                listener.onConnected();
            }
            if (isDisconnect) {
                isDisconnect = false;
                connect();
            }
        }

        /**
         * The connection is torn down only when the last listener leaves; before that, removing a
         * listener only stops its events.
         */
        @Override
        public void unbind(WebSocket.Listener listener) {
            WebSocket webSocket;
            synchronized (this) {
                listeners.remove(listener);
                if (!listeners.isEmpty()) {
                    return;
                }
                isDisconnect = true;
                webSocket = detach();
            }
            // closed outside this lock: the socket's callbacks hold its own lock while they wait for this one
            if (webSocket != null) {
                webSocket.close();
            }
        }

        @Override
        public boolean send(String type, JsonElement data) {
            if (mWebSocket != null) {
                mWebSocket.send(type, data);
            }
            return false;
        }


        /**
         * Builds a new SingleWebSocket from the current user, name, order and room state; the
         * isDisconnect check turns a retry that fires after unbind or disconnect into a no-op.
         */
        private synchronized void connect() {
            if (isDisconnect) {
                return;
            }
            mWebSocket = new SingleWebSocket(userId, userName, videoOrderNo, isRoom, new WebSocket.Listener() {
                @Override public void onConnected() {
                    synchronized (SocketImpl.this) {
                        // Each callback takes SocketImpl's lock and drops the event once
                        // isDisconnect is set, so an old connection cannot reach listeners after
                        // teardown.
                        if (isDisconnect) {
                            return;
                        }
                        isConnected = true;
                        // A successful connect resets the backoff, so the next failure waits only
                        // the 1_000 minimum again.
                        mCurrentRetryInterval = MIN_RETRY_INTERVAL;
                        for (WebSocket.Listener listener : listeners) {
                            listener.onConnected();
                        }
                    }
                }

                @Override public void onConnectError(int code, String message) {
                    synchronized (SocketImpl.this) {
                        if (isDisconnect) {
                            return;
                        }
                        isConnected = false;
                        for (WebSocket.Listener listener : listeners) {
                            listener.onConnectError(code, message);
                        }
                        // Scheduled while the lock is still held, so the retry reads
                        // mCurrentRetryInterval and the timer in a consistent state.
                        retryConnect();
                    }
                }

                @Override
                public void onMessage(String messageType, Object data) {
                    synchronized (SocketImpl.this) {
                        if (isDisconnect) {
                            return;
                        }
                        for (WebSocket.Listener listener : listeners) {
                            listener.onMessage(messageType, data);
                        }
                    }
                }

                @Override public void onReceiveError(int code, String message) {
                    synchronized (SocketImpl.this) {
                        if (isDisconnect) {
                            return;
                        }
                        for (WebSocket.Listener listener : listeners) {
                            listener.onReceiveError(code, message);
                        }
                    }
                }
            });
        }

        /**
         * Unlike unbind, this ignores any remaining listeners and clears them all; the old
         * connection is closed after detach has released the lock, as in unbind.
         */
        @Override
        public void disconnect() {
            WebSocket webSocket = detach();
            if (webSocket != null) {
                webSocket.close();
            }
        }

        /**
         * Resets every flag, cancels pending retries and hands back the old connection for the
         * caller to close. A cancelled Timer cannot schedule again, so the field is set to null
         * and retryConnect makes a new one.
         */
        private synchronized WebSocket detach() {
            isDisconnect = true;
            listeners.clear();
            isConnected = false;
            if (mDelayRetryTimer != null) {
                mDelayRetryTimer.cancel();
                mDelayRetryTimer = null;
            }
            WebSocket webSocket = mWebSocket;
            mWebSocket = null;
            return webSocket;
        }

        /**
         * Runs from onConnectError under the lock. The task waits the current interval and then
         * doubles it before reconnecting, so errors in a row wait 1_000, 2_000, 4_000, 8_000 and
         * then 1_000 again, because an interval of 8_000 wraps to the minimum instead of doubling.
         */
        private void retryConnect() {
            if (mDelayRetryTimer == null) {
                mDelayRetryTimer = new Timer();
            }
            mDelayRetryTimer.schedule(new TimerTask() {
                @Override public void run() {
                    synchronized (SocketImpl.this) {
                        if (mCurrentRetryInterval == MAX_RETRY_INTERVAL) {
                            mCurrentRetryInterval = MIN_RETRY_INTERVAL;
                        } else {
                            mCurrentRetryInterval *= 2;
                        }
                    }
                    // connect takes the lock itself and returns at once if the socket was detached
                    // in the meantime.
                    connect();
                }
            }, mCurrentRetryInterval);
        }
    }


    public interface Socket {


        /**
         * 设置用户名称
         *
         * @param userName 用户名称
         */
        void setUserName(String userName);


        /**
         * 判断是否加入房间
         *
         * @return 是否已加入房间
         */
        boolean isRoom();

        /**
         * Records whether this user is in a room and for which video order; getOrderVideoNo
         * returns that order number.
         */
        void setRoom(boolean isRoom, String videoOrderNo);

        /**
         * 绑定监听接口
         */
        void bind(WebSocket.Listener listener);


        /**
         * 解绑监听接口
         */
        void unbind(WebSocket.Listener listener);

        /**
         * 发送一条记录
         *
         * @param messageType 消息类型
         * @param data        数据
         */
        boolean send(String messageType, JsonElement data);

        /**
         * 断开连接
         */
        void disconnect();

        /**
         * 获取视频订单号
         */
        String getOrderVideoNo();
    }

}
