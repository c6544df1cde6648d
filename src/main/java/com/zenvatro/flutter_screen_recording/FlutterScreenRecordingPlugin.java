/*
 * A start request is answered in two steps, and the shared fields carry state between them.
 * onMethodCall stores the caller's result with dir and audio, then binds the service. Once the
 * service connects, it asks the activity for the capture permission. onActivityResult reads that
 * answer: it starts recording and the projection, or it releases the binding, and then it answers
 * the stored result. A stop request works only while a connected service is held. It answers with
 * that service's record info and unbinds.
 */
package com.zenvatro.flutter_screen_recording;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Dart's side of ForegroundService: "startRecordScreen" {dir, audio} binds the service, which asks
 * the user to allow the capture, and answers true once recording runs or false when it is refused;
 * "stopRecordScreen" ends the recording and answers the service's record info.
 */
public class FlutterScreenRecordingPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener {
    public static final String CHANNEL = "flutter_screen_recording";
    /**
     * Marks the capture-permission request so that onActivityResult can tell its answer apart from
     * other activities' results.
     */
    private static final int REQUEST_CAPTURE = 3301;

    private MethodChannel channel;
    private Context appContext;
    private ActivityPluginBinding activityBinding;
    private ForegroundService service;
    /**
     * Holds the start call's result until the permission answer arrives. It is cleared after
     * answering, so a later result with this code is passed on instead of answering twice.
     */
    private MethodChannel.Result pendingStart;
    private String dir;
    private boolean audio;

    /**
     * Binding is asynchronous and the service is only set here. Until the connection is reported,
     * a stop request gets not_recording.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((ForegroundService.ServiceBinder) binder).getService();
            // Uses the dir and audio stored by onMethodCall before it bound the service.
            service.prepareRecording(dir, audio, intent -> activityBinding.getActivity().startActivityForResult(intent, REQUEST_CAPTURE));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        appContext = binding.getApplicationContext();
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("startRecordScreen".equals(call.method)) {
            if (activityBinding == null) {
                result.error("no_activity", "screen recording needs an activity", null);
                return;
            }
            Activity activity = activityBinding.getActivity();
            pendingStart = result;
            dir = call.argument("dir");
            // A missing or null audio argument counts as false.
            audio = Boolean.TRUE.equals(call.argument("audio"));
            // Binds through the application context rather than the activity. BIND_AUTO_CREATE
            // creates the service if it is not running.
            appContext.bindService(new Intent(activity, ForegroundService.class), connection, Context.BIND_AUTO_CREATE);
        } else if ("stopRecordScreen".equals(call.method)) {
            if (service == null) {
                result.error("not_recording", "no screen recording runs", null);
                return;
            }
            service.stopRecording();
            // The record info is read before unbind, because unbind clears the service field.
            result.success(service.getRecordInfo());
            unbind();
        } else {
            result.notImplemented();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE || pendingStart == null) {
            return false;
        }
        boolean allowed = resultCode == Activity.RESULT_OK;
        if (allowed) {
            try {
                // Recording starts before the projection. If it throws IllegalStateException, the
                // binding is released, the start call gets record_failed, and true marks the
                // result as handled.
                service.startRecording(System.currentTimeMillis());
            } catch (IllegalStateException e) {
                unbind();
                pendingStart.error("record_failed", e.getMessage(), null);
                pendingStart = null;
                return true;
            }
            service.startProjection(resultCode, data);
        } else {
            // A refused permission releases the service, and the start call then answers false.
            unbind();
        }
        pendingStart.success(allowed);
        pendingStart = null;
        return true;
    }

    private void unbind() {
        // unbindService is called only when a connected service is held. The field is cleared
        // either way.
        if (service != null) {
            appContext.unbindService(connection);
        }
        service = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activityBinding.removeActivityResultListener(this);
        activityBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // After a configuration change, the new binding goes through the normal attach path, which
        // registers this listener again.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Leaving the activity also releases any bound service, so a later stop request answers
        // not_recording.
        unbind();
        activityBinding.removeActivityResultListener(this);
        activityBinding = null;
    }
}
