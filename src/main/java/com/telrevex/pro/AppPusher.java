/*
 * Starts the push channel in three steps: initialise the factory, attach a connection listener,
 * then register the device asynchronously. On a successful registration the current user is bound
 * as the push account.
 */
package com.telrevex.pro;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import jacky.utils.PushConnectChangeListener;

/**
 * 初始化阿里云推送通道：注册设备，监听连接状态（断线重连），注册成功后绑定当前用户。
 */
public class AppPusher {

    private static final String TAG = "AppPusher";

    private AppPusher() {
    }

    public static void initCloudChannel(Context context) {
        // Uses the application context when there is one, so the push service does not hold on to
        // an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PushServiceFactory.init(app);
        // The listener is attached before register, so connection changes during registration are
        // reported too.
        PushServiceFactory.getPushControlService().setConnectionChangeListener(new PushConnectChangeListener());
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(app, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success, deviceId " + pushService.getDeviceId());
                JPushReceiver2.setJpushAlias();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w(TAG, "init cloudchannel failed " + errorCode + " " + errorMessage);
            }
        });
    }
}
