/*
 * A process-wide singleton that fans integer-typed events out to registered listeners on the main
 * thread. Registering and unregistering lock the instance, and sendEvent may be called from any
 * thread because it posts delivery to the main looper. Event.toFlutterObject turns an event into a
 * map for the Flutter side.
 */
package com.telrevex.flutter;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局的flutter事件 监听
 */
public class GlobalFlutterEventBus {
    static final GlobalFlutterEventBus INSTANCE = new GlobalFlutterEventBus();
    public static int TYPE_INTERVIEW_QUEUE_UPDATE = 1;

    public static GlobalFlutterEventBus getInstance() {
        return INSTANCE;
    }

    public interface OnEventListener {
        void onEvent(Event event);
    }

    /**
     * Every delivery runs on the main thread, whatever thread calls sendEvent.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    List<OnEventListener> onEventListeners = new ArrayList<>();

    public synchronized void registerListener(OnEventListener listener) {
        onEventListeners.add(listener);
    }

    public synchronized void unregisterListener(OnEventListener listener) {
        onEventListeners.remove(listener);
    }

    public void sendEvent(int type) {
        // The listener list is copied under the lock used by register and unregister, so
        // changes made during delivery do not affect the current pass.
        mainHandler.post(() -> {
            // All listeners in one pass get the same Event object.
            Event event = new Event(type);
            List<OnEventListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(onEventListeners);
            }
            for (OnEventListener listener : listeners) {
                listener.onEvent(event);
            }
        });
    }

    static class Event {
        final int type;

        public Event(int type) {
            this.type = type;
        }

        /**
         * Gives a map with the single key "type"; LinkedHashMap keeps insertion order.
         */
        Map<String, Object> toFlutterObject() {
            Map<String, Object> object = new LinkedHashMap<>();
            object.put("type", type);
            return object;
        }
    }
}
