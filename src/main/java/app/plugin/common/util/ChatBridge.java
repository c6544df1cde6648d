/*
 * Non-instantiable holder of the callback type through which the chat view passes each event to
 * its host.
 */
package app.plugin.common.util;

/**
 * What the live chat view reports to its host (the Flutter plugin).
 */
public final class ChatBridge {

    private ChatBridge() {
    }

    /** Receives each chat event: its command name and data. */
    public interface ChatEventCallback {
        void onEvent(String command, Object data);
    }
}
