/*
 * An Android Service that hosts a headless FlutterEngine running the Dart entry point
 * "hk_background_entry_point" and talks to it over a MethodChannel. onCreate starts the engine and
 * channel and, if a user id exists, sends initService. Each start registers a broadcast receiver
 * once and asks Dart for the pending upload count, and a received broadcast triggers
 * startUploadFile. Dart calls back to report notification state and the count. On stop or destroy,
 * Dart is sent stopService; on destroy the receiver is also unregistered and the engine destroyed.
 */
package com.telrevex.flutter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.telrevex.pro.App;
import com.zenvatro.log.Logger;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class HkFlutterBackgroundService extends Service implements MethodChannel.MethodCallHandler {

    private FlutterEngine sBackgroundFlutterEngine;
    private MethodChannel mBackgroundChannel;

    public HkFlutterBackgroundService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    private BroadcastReceiver netBroadcaseReceiver;
    /**
     * Set by the showNotification and removeNotification calls from Dart.
     */
    private boolean isShowNotication;

    @Override
    public void onCreate() {
        super.onCreate();
        startFlutterBackgroundService();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Start may run many times, but the receiver is registered only once per service instance.
        if (netBroadcaseReceiver == null) {
            // Any of the filtered actions triggers the same upload call; the action is not
            // checked.
            netBroadcaseReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    startUploadFile();
                }
            };
            IntentFilter filterNet = new IntentFilter();
            filterNet.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filterNet.addAction("com.alibaba.push2.action.NOTIFICATION_OPENED");
            filterNet.addAction("com.alibaba.push2.action.NOTIFICATION_REMOVED");
            registerReceiver(netBroadcaseReceiver, filterNet);
        }
        getUnUploadFileCount();
    }

    /**
     * Returning START_STICKY asks the system to recreate the service if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_STICKY;
    }


    @Override
    public boolean stopService(Intent name) {
        interceptUpload();
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // interceptUpload uses the channel on the engine, so it runs before the engine is
        // destroyed.
        super.onDestroy();
        interceptUpload();
        if (netBroadcaseReceiver != null) {
            try {
                // Exceptions are swallowed, for example the IllegalArgumentException thrown when
                // the receiver is not registered.
                unregisterReceiver(netBroadcaseReceiver);
            } catch (Exception localException) {
            }
        }
        netBroadcaseReceiver = null;
        if (sBackgroundFlutterEngine != null) {
            sBackgroundFlutterEngine.destroy();
            sBackgroundFlutterEngine = null;
        }
    }

    public void startUploadFile() {
        // Fire-and-forget: no result handler is passed, so replies from Dart are dropped.
        mBackgroundChannel.invokeMethod("startUploadFile", null);
    }

    private void interceptUpload() {
        mBackgroundChannel.invokeMethod("stopService", null);
    }


    public void getUnUploadFileCount() {
        Logger.i("Starting HkFlutterBackgroundService...getUnUploadFileCount");
        //请求远程的未完成任务数
        mBackgroundChannel.invokeMethod("getUnUploadFileCount", null);
    }


    private void startFlutterBackgroundService() {
        // Only the engine is guarded; the channel and its handler are created again on each call.
        if (sBackgroundFlutterEngine == null) {
            sBackgroundFlutterEngine = new FlutterEngine(this);
            Logger.i("Starting HkFlutterBackgroundService...");
            FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();
            DartExecutor.DartEntrypoint dartEntrypoint =
                    new DartExecutor.DartEntrypoint(flutterLoader.findAppBundlePath(),
                            "hk_background_entry_point");
            sBackgroundFlutterEngine.getDartExecutor().executeDartEntrypoint(
                    dartEntrypoint);
        }

        // This name must match the channel the Dart entry point registers.
        mBackgroundChannel = new MethodChannel(sBackgroundFlutterEngine.getDartExecutor().getBinaryMessenger(),
                "com.telrevex.app/HkFlutterBackgroundService");
        mBackgroundChannel.setMethodCallHandler(this);

        initFlutter();
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "showNotification":
                isShowNotication = true;
                result.success(null);
                break;
            case "removeNotification":
                // Passing true also removes the foreground notification.
                stopForeground(true);
                isShowNotication = false;
                result.success(null);
                break;
            case "getUnUploadFileCount":
                // The argument is unboxed to int, so Dart must always send it.
                int unUploadFileCount = call.argument("unUploadFileCount");
                Logger.d("unUploadFileCount===" + unUploadFileCount);
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void initFlutter() {
        // With an empty user id Dart gets neither initService nor the count request from here.
        String encryptUserId = App.getCurrentUser().userId;
        if (TextUtils.isEmpty(encryptUserId)) return;
        mBackgroundChannel.invokeMethod("initService", encryptUserId);
        getUnUploadFileCount();
    }
}
