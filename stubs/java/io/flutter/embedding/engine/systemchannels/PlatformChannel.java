// Stand-in for Flutter's PlatformChannel: answers the "flutter/platform" clipboard calls through the host's PlatformMessageHandler.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

public class PlatformChannel {
    /** Replaced by reflection in HookFlutterClipBordUtil, so the name must stay. */
    private PlatformMessageHandler platformMessageHandler;

    public PlatformChannel(DartExecutor dartExecutor) {
        new MethodChannel(dartExecutor, "flutter/platform").setMethodCallHandler((call, result) -> {
            PlatformMessageHandler handler = platformMessageHandler;
            if (handler == null) {
                result.error("unavailable", "no activity shows this engine", null);
                return;
            }
            switch (call.method) {
                case "Clipboard.getData": {
                    CharSequence text = handler.getClipboardData();
                    result.success(text == null ? null : Collections.singletonMap("text", text.toString()));
                    break;
                }
                case "Clipboard.setData":
                    handler.setClipboardData((String) call.argument("text"));
                    result.success(null);
                    break;
                case "Clipboard.hasStrings":
                    result.success(Collections.singletonMap("value", handler.clipboardHasStrings()));
                    break;
                // Only clipboard calls are answered; Flutter's channel also handles SystemChrome,
                // HapticFeedback, SystemNavigator and others, which get notImplemented here.
                default:
                    result.notImplemented();
            }
        });
    }

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        platformMessageHandler = handler;
    }

    public interface PlatformMessageHandler {
        CharSequence getClipboardData();

        void setClipboardData(String text);

        boolean clipboardHasStrings();
    }
}
