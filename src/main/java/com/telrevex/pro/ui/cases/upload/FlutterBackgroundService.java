/*
 * Runs a headless Flutter engine inside an Android service and bridges it to native code over one
 * method channel. onCreate builds the engine once, starts the Dart entry point, wires the channel
 * with this class as handler and sends the current user ID as "initService". Dart calls back with
 * "showNotification" or "removeNotification", which toggle the foreground notification, and any
 * other method name gets notImplemented. Each start command makes sure a receiver for connectivity
 * and push-notification broadcasts is registered, and every broadcast asks Dart to
 * "startUploadFile". Stopping or destroying the service sends "stopService" to Dart, and onDestroy
 * then unregisters the receiver and destroys the engine.
 */
package com.telrevex.pro.ui.cases.upload;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telrevex.pro.App;

import common.util.log.LogUtil;

import jacky.utils.AppUtils;
import helper.util.ReceiverUtils;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Service that hosts a headless Flutter engine running the "background_entry_point" Dart function
 * and talks to it over the "com.telrevex.app/UploadService" method channel.
 */
public class FlutterBackgroundService extends Service implements MethodChannel.MethodCallHandler
{
    private BroadcastReceiver receiver;
    private MethodChannel channel;
    private FlutterEngine flutterEngine;

    /**
     * Set by showNotification so repeated Dart requests post the notification only once;
     * removeNotification clears it so the next request posts it again.
     */
    private boolean notificationShown;

    private void sendInitService()
    {
        String userID = App.getCurrentUser().userId;
        // With an empty user ID no "initService" call is sent, so Dart is never told which user to
        // serve.
        if (TextUtils.isEmpty(userID))
        {
            return;
        }
        channel.invokeMethod("initService", userID);
    }

    private void sendStopService()
    {
        channel.invokeMethod("stopService", null);
    }

    private void initEngine()
    {
        // The engine is created at most once per service instance, while the channel below is
        // rebuilt on every call and must exist before sendInitService uses it.
        if (flutterEngine == null)
        {
            flutterEngine = new FlutterEngine(this);

            // Start executing the background Dart entry point.
            LogUtil.info("Starting FlutterBackgroundService...");
            FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();
            DartExecutor.DartEntrypoint entrypoint = new DartExecutor.DartEntrypoint(
                    flutterLoader.findAppBundlePath(),
                    "background_entry_point");
            flutterEngine.getDartExecutor().executeDartEntrypoint(entrypoint);
        }
        // The channel name must match the one the Dart entry point opens, or calls cross in
        // neither direction.
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.telrevex.app/UploadService");
        channel.setMethodCallHandler(this);
        sendInitService();
    }

    public void sendStartUpload()
    {
        // channel is null until onCreate has run, so this may be called only after the service is
        // created.
        channel.invokeMethod("startUploadFile", null);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        initEngine();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The stop call goes out before the engine is destroyed, because the channel needs a live
        // engine to deliver it.
        sendStopService();
        receiver = ReceiverUtils.unregisterReceiver(this, receiver);
        if (flutterEngine != null)
        {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result)
    {
        switch (call.method)
        {
            case "showNotification":
                if (!notificationShown)
                {
                    AppUtils.showNotification(this, 1, "后台证据存证中");
                }
                notificationShown = true;
                result.success(null);
                break;

            case "removeNotification":
                // Passing true removes the notification together with the foreground status.
                stopForeground(true);
                notificationShown = false;
                result.success(null);
                break;

            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // onStart runs on every start command, so the null check keeps exactly one receiver
        // registered.
        if (receiver == null)
        {
            receiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    sendStartUpload();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.alibaba.push2.action.NOTIFICATION_OPENED");
            filter.addAction("com.alibaba.push2.action.NOTIFICATION_REMOVED");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the receiver, while
            // system broadcasts such as connectivity changes still arrive.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        onStart(intent, startId);
        // START_STICKY lets the system recreate the service after it is killed, and onCreate then
        // builds a fresh engine.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name)
    {
        sendStopService();
        return super.stopService(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so the service is only started.
        return null;
    }
}
