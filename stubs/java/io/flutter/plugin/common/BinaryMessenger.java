// Stand-in for Flutter's BinaryMessenger: an in-process switchboard. Java channels register their handlers by channel name; the Dart side (a test or the start command) registers its own handlers and calls the Java ones by name.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Java side: a MethodChannel.MethodCallHandler or EventChannel.StreamHandler for channel; null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** The Java-side handler registered on channel, or null. */
    Object getMessageHandler(String channel);

    /** Dart side: the handler that answers MethodChannel.invokeMethod calls on channel; null removes it. */
    void setDartHandler(String channel, MethodChannel.MethodCallHandler handler);

    MethodChannel.MethodCallHandler getDartHandler(String channel);

    /**
     * Plays Dart: calls the Java handler of channel and returns what it answered (notImplemented
     * when none). As in Flutter, a handler that throws answers the error "error" with the message.
     */
    default MethodChannel.RecordingResult invokeFromDart(String channel, String method, Object arguments) {
        // Arguments and answers pass as Java objects with no codec, unlike Flutter, which encodes
        // them to bytes, so values a StandardMessageCodec would reject still go through.
        MethodChannel.RecordingResult result = new MethodChannel.RecordingResult();
        Object handler = getMessageHandler(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            try {
                ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                android.util.Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
                // Details stay null, where Flutter also sends the stack trace.
                result.error("error", e.getMessage(), null);
            }
        } else {
            result.notImplemented();
        }
        return result;
    }

    /** Plays Dart: starts listening on an EventChannel; returns false when no stream handler is registered. */
    default boolean listenFromDart(String channel, Object arguments, EventChannel.EventSink sink) {
        Object handler = getMessageHandler(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        ((EventChannel.StreamHandler) handler).onListen(arguments, sink);
        return true;
    }

    /** Plays Dart: stops listening on an EventChannel. */
    default void cancelFromDart(String channel, Object arguments) {
        Object handler = getMessageHandler(channel);
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onCancel(arguments);
        }
    }
}
