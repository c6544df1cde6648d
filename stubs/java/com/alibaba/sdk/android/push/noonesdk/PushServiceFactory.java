// Stand-in for Alibaba Cloud Push: one local push service per process that registers and keeps the account binding; it never receives a message.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.PushControlService;

import java.util.UUID;

public final class PushServiceFactory {
    private static final LocalPushService SERVICE = new LocalPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    public static PushControlService getPushControlService() {
        return SERVICE;
    }

    private static final class LocalPushService implements CloudPushService, PushControlService {
        Context context;
        private String deviceId;
        private String account;
        private boolean connected;
        private boolean channelOn = true;
        private ConnectionChangeListener listener;

        @Override
        public synchronized void register(Context ctx, CommonCallback callback) {
            if (context == null) {
                init(ctx);
            }
            // The device id stays the same across starts, like the SDK's.
            SharedPreferences prefs = context.getSharedPreferences("cloud_push_standin", Context.MODE_PRIVATE);
            deviceId = prefs.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", deviceId).apply();
            }
            connected = true;
            if (callback != null) {
                callback.onSuccess("success");
            }
            if (listener != null) {
                listener.onConnect();
            }
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        @Override
        public synchronized void bindAccount(String newAccount, CommonCallback callback) {
            if (failIfUnregistered(callback)) {
                return;
            }
            if (newAccount == null || newAccount.isEmpty()) {
                callback.onFailed("INVALID_ACCOUNT", "account is empty");
                return;
            }
            account = newAccount;
            callback.onSuccess(newAccount);
        }

        @Override
        public synchronized void unbindAccount(CommonCallback callback) {
            if (failIfUnregistered(callback)) {
                return;
            }
            account = null;
            callback.onSuccess("success");
        }

        @Override
        public synchronized String getBindAccount() {
            return account;
        }

        @Override
        public synchronized void checkPushChannelStatus(CommonCallback callback) {
            if (!failIfUnregistered(callback)) {
                callback.onSuccess(channelOn ? "on" : "off");
            }
        }

        @Override
        public synchronized void turnOnPushChannel(CommonCallback callback) {
            if (!failIfUnregistered(callback)) {
                channelOn = true;
                callback.onSuccess("on");
            }
        }

        private boolean failIfUnregistered(CommonCallback callback) {
            if (deviceId != null) {
                return false;
            }
            if (callback != null) {
                callback.onFailed("NOT_REGISTERED", "push service is not registered");
            }
            return true;
        }

        @Override
        public synchronized boolean isConnected() {
            return connected;
        }

        /** Drops the registration; register must run again. */
        @Override
        public synchronized void reset() {
            boolean was = connected;
            connected = false;
            deviceId = null;
            account = null;
            if (was && listener != null) {
                listener.onDisconnect("RESET", "push service reset");
            }
        }

        @Override
        public synchronized void reconnect() {
            if (deviceId != null && !connected) {
                connected = true;
                if (listener != null) {
                    listener.onConnect();
                }
            }
        }

        @Override
        public synchronized void setConnectionChangeListener(ConnectionChangeListener l) {
            listener = l;
        }
    }
}
