// Stand-in for Alibaba Cloud Push: the connection of the push channel.
package com.alibaba.sdk.android.push;

public interface PushControlService {
    boolean isConnected();

    void reset();

    void reconnect();

    void setConnectionChangeListener(ConnectionChangeListener listener);

    interface ConnectionChangeListener {
        void onConnect();

        void onDisconnect(String errorCode, String errorMsg);
    }
}
