// Stand-in for Alibaba Cloud Push: one local push service per process that registers with the push channel (CloudPush), keeps the account binding and delivers what reaches it: a message to the app's MessageReceiver, a notice as a notification.
package com.alibaba.sdk.android.push.noonesdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.CloudPush;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.PushControlService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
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

    private static final class LocalPushService implements CloudPushService, PushControlService, CloudPush.Device {
        /** The channel of the notifications this service posts. */
        private static final String CHANNEL_ID = "alibaba_push";
        Context context;
        private int lastPushId;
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
            // Registration here succeeds at once, calls onSuccess before returning and has no
            // failure path. The real SDK registers with Alibaba Cloud's push servers over the
            // network and can answer onFailed.
            connected = true;
            CloudPush.connect(this);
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
            CloudPush.disconnect(this);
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

        @Override
        public synchronized String boundAccount() {
            return connected ? account : null;
        }

        /** Delivers on the main thread, as the SDK does. */
        @Override
        public void deliver(CloudPush.Push push) {
            final Context ctx = context;
            final int id;
            synchronized (this) {
                id = ++lastPushId;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                String pkg = ctx.getPackageName();
                if (!push.notice) {
                    ctx.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE_RECEIVED).setPackage(pkg)
                            .putExtra(MessageReceiver.EXTRA_MESSAGE_ID, String.valueOf(id))
                            .putExtra(MessageReceiver.EXTRA_TITLE, push.title)
                            .putExtra(MessageReceiver.EXTRA_CONTENT, push.body));
                    return;
                }
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent tap;
                if (push.popupActivity != null) {
                    Intent popup = new Intent().setClassName(pkg, push.popupActivity)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("title", push.popupTitle != null ? push.popupTitle : push.title)
                            .putExtra("summary", push.popupBody != null ? push.popupBody : push.body)
                            .putExtra("extParameters", push.extParameters);
                    tap = PendingIntent.getActivity(ctx, id, popup, flags);
                } else {
                    tap = PendingIntent.getBroadcast(ctx, id, new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(pkg)
                            .putExtra(MessageReceiver.EXTRA_TITLE, push.title)
                            .putExtra(MessageReceiver.EXTRA_SUMMARY, push.body)
                            .putExtra(MessageReceiver.EXTRA_EXT, push.extParameters), flags);
                }
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送通知", NotificationManager.IMPORTANCE_HIGH));
                }
                int icon = ctx.getApplicationInfo().icon != 0 ? ctx.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
                manager.notify(id, new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(icon)
                        .setContentTitle(push.title)
                        .setContentText(push.body)
                        .setContentIntent(tap)
                        .setAutoCancel(true)
                        .build());
                ctx.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_RECEIVED).setPackage(pkg)
                        .putExtra(MessageReceiver.EXTRA_TITLE, push.title)
                        .putExtra(MessageReceiver.EXTRA_SUMMARY, push.body)
                        .putExtra(MessageReceiver.EXTRA_EXT, extBundle(push.extParameters)));
            });
        }

        private static Bundle extBundle(String json) {
            Bundle bundle = new Bundle();
            if (json == null) {
                return bundle;
            }
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    bundle.putString(key, object.optString(key));
                }
            } catch (JSONException ignored) {
                // extra parameters that are not a JSON object: none
            }
            return bundle;
        }
    }
}
