// Stand-in for the Flutter camera plugin (io.flutter.plugins.camera): no camera; its registration only hands the engine's messenger to a KeyListenerActivity that shows the engine, so Dart's plugins.flutter.io/key_listener channel answers there.
package io.flutter.plugins.camera;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class CameraPlugin implements FlutterPlugin, ActivityAware {
    private BinaryMessenger messenger;
    private KeyListenerActivity keyListener;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The Flutter camera plugin sets up its camera method channel when an activity attaches;
        // this stub only keeps the messenger for the key listener.
        messenger = binding.getBinaryMessenger();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        messenger = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Activity activity = binding.getActivity();
        // Unlike the Flutter plugin, which serves any host activity, this stub does nothing unless
        // the activity is a KeyListenerActivity.
        if (activity instanceof KeyListenerActivity) {
            keyListener = (KeyListenerActivity) activity;
            keyListener.init(messenger);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        if (keyListener != null) {
            keyListener.release();
            keyListener = null;
        }
    }
}
