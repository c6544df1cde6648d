/*
 * Bridges Flutter and the native upload code. A method channel takes getPlatformVersion,
 * startUpload and cancelUpload calls, and an event channel streams upload events back to Dart.
 * onAttachedToEngine must run first, because it creates the ObsJavaEventChannel that both channels
 * share and records the app's files directory. startUpload passes the file maps and that directory
 * to the event handler, and each event the handler produces is posted to the main looper before it
 * reaches the sink.
 */
package com.telrevex.flutter_obs;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

public class FlutterObsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String eventChannel = "com.obs/eventChannel";
    private static final String methodChannel = "com.obs.navigator";

    /**
     * The MethodChannel that will the communication between Flutter and native Android
     * <p>
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private MethodChannel mChannel;
    private EventChannel mEventChannel;
    private ObsJavaEventChannel mEventHandler;
    private String mFilesDir;
    /**
     * Upload events come from the threads that run uploads. Posting them through this main-looper
     * handler keeps each sink call on the platform thread, as Flutter channels require.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), methodChannel);
        mChannel.setMethodCallHandler(this);
        mEventHandler = ObsJavaEventChannel.getInstance();
        mEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), eventChannel);
        mEventChannel.setStreamHandler(mEventHandler);
        // Passed to startUpload as the directory where checkpoint files for resumable uploads are
        // written.
        mFilesDir = flutterPluginBinding.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if ("getPlatformVersion".equals(method)) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if ("startUpload".equals(method)) {
            List<HashMap<String, Object>> files = call.argument("files");
            // Replies false when the handler is absent or the list is null or empty, and true once
            // the uploads have been started. The handler is checked again when each posted event
            // runs.
            boolean res = mEventHandler != null && mEventHandler.startUpload(files, mFilesDir, (map) -> runOnUiThread(() -> {
                if (mEventHandler != null) {
                    mEventHandler.eventSink(map);
                }
            }));
            result.success(res);
        } else if ("cancelUpload".equals(method)) {
            String filePath = call.argument("filePath");
            // A null filePath cancels every upload, while a path cancels the upload that is
            // currently sending that file.
            result.success(mEventHandler != null && mEventHandler.cancelUpload(filePath));
        } else {
            result.notImplemented();
        }
    }

    private void runOnUiThread(Runnable runnable){
        mHandler.post(runnable);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        if (mChannel != null) {
            mChannel.setMethodCallHandler(null);
        }
        if (mEventChannel != null) {
            mEventChannel.setStreamHandler(null);
        }
    }
}
