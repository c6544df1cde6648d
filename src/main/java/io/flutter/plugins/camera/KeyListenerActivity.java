/*
 * Routes hardware volume-key presses to the Dart side over a method channel when the Dart side has
 * asked for them, and logs other key presses before passing them on. init must run first to create
 * the channel. Dart then sends "initialize" with a list of codes to turn interception on, and
 * "dispose" to turn it off. While a flag is set and the channel exists, onKeyDown and onKeyUp
 * forward the key with code 0 or 1 and consume the event. release, called from onDestroy, drops
 * the channel so forwarding stops.
 */
package io.flutter.plugins.camera;

import android.view.KeyEvent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class KeyListenerActivity extends FlutterActivity {

    /**
     * Created by init and cleared by release; key handling forwards nothing while it is null.
     */
    private MethodChannel channel;
    /**
     * Set by the "initialize" call and cleared by "dispose"; both flags start false.
     */
    private boolean interruptVolumeDown;
    private boolean interruptVolumeUp;

    public KeyListenerActivity() {
    }

    public void init(BinaryMessenger messenger) {

        // A second init call keeps the first channel and handler and ignores the new messenger.
        if (channel != null) {
            return;
        }

        channel = new MethodChannel(messenger, "plugins.flutter.io/key_listener");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                if ("initialize".equals(methodCall.method)) {
                    // Arguments that are not a list, and entries that are not Integer, are
                    // skipped; for example [1] turns on only volume-up. Flags already set stay
                    // set, since initialize only sets them true.
                    if (methodCall.arguments instanceof List) {
                        List array = (List) methodCall.arguments;
                        for (Object value : array) {
                            if (value instanceof Integer) {
                                int intValue = ((Integer) value);
                                // These are this class's channel codes 0 and 1, not Android key
                                // codes.
                                if (intValue == KEYCODE_VOLUME_DOWN) {
                                    interruptVolumeDown = true;
                                }
                                if (intValue == KEYCODE_VOLUME_UP) {
                                    interruptVolumeUp = true;
                                }
                            }
                        }
                    }


                } else if ("dispose".equals(methodCall.method)) {
                    interruptVolumeDown = false;
                    interruptVolumeUp = false;
                }
                // Every call, including an unknown method name, is answered with success and a
                // null result.
                result.success(null);
            }
        });
    }

    @Override
    public void release() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        // The flags are not reset here, so a later init resumes forwarding with the earlier
        // settings.
        channel = null;
    }

    /**
     * Codes exchanged with the Dart side: 0 means volume down and 1 means volume up.
     */
    private static final int KEYCODE_VOLUME_DOWN = 0;
    private static final int KEYCODE_VOLUME_UP = 1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (channel != null) {
            // Returning true consumes the press, so the superclass never sees it.
            if (interruptVolumeDown && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                channel.invokeMethod("onKeyDown", KEYCODE_VOLUME_DOWN);
                return true;
            }

            if (interruptVolumeUp && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                channel.invokeMethod("onKeyDown", KEYCODE_VOLUME_UP);
                return true;
            }
        }


        // Keys that are not forwarded are only logged and then handed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            CameraUtils.Log("user click power button", null);
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            CameraUtils.Log("user click home button", null);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            CameraUtils.Log("user click menu button", null);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            CameraUtils.Log("user click back button", null);
        } else {
            CameraUtils.Log("user click button:" + keyCode, null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (channel != null) {
            // These checks mirror onKeyDown, so a press consumed there is also consumed on
            // release.
            if (interruptVolumeDown && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                channel.invokeMethod("onKeyUp", KEYCODE_VOLUME_DOWN);
                return true;
            }
            if (interruptVolumeUp && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                channel.invokeMethod("onKeyUp", KEYCODE_VOLUME_UP);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The superclass is destroyed first, then release detaches the handler.
        super.onDestroy();
        release();
    }
}
