// Stand-in for Flutter's MethodChannel: Java handlers are kept by the messenger under the channel name; invokeMethod goes to the Dart-side handler registered there, or answers notImplemented when there is none.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        Result result = callback != null ? callback : new RecordingResult();
        MethodCallHandler dart = messenger.getDartHandler(name);
        if (dart == null) {
            result.notImplemented();
        } else {
            // The Dart handler runs synchronously on the calling thread, so the callback may be
            // answered before invokeMethod returns, unlike Flutter, where the reply always arrives
            // later on the main thread.
            dart.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** A Result that remembers the answer, for the side that plays Dart; a handler may answer from another thread. */
    public static class RecordingResult implements Result {
        public volatile boolean answered;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }

        public boolean isSuccess() {
            return answered && !notImplemented && errorCode == null;
        }
    }
}
