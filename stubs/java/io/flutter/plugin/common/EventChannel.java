// Stand-in for Flutter's EventChannel: the stream handler is kept by the messenger under the channel name; the Dart side listens with an EventSink of its own.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * No active listener is tracked, so a second listenFromDart calls onListen again without
     * onCancel, unlike Flutter, which cancels the earlier stream first.
     */
    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    /** An EventSink that keeps what it was sent, for the side that plays Dart. */
    public static class RecordingSink implements EventSink {
        public final List<Object> events = new ArrayList<>();
        public final List<String> errorCodes = new ArrayList<>();
        public boolean ended;

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            errorCodes.add(errorCode);
        }

        @Override
        public void endOfStream() {
            ended = true;
        }
    }
}
