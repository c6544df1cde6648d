/*
 * Wraps a Flutter EventChannel named "com.telrevex.manager/eventChannel" and keeps the sink
 * Flutter gives while a Dart listener is active. getInstance builds a new wrapper on each call and
 * registers it as the stream handler. onEventSink and onEventSinkError pass values to the sink, or
 * log and drop them when no listener is attached.
 */
package com.telrevex.flutter;

import com.zenvatro.log.Logger;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class JavaEventChannel implements EventChannel.StreamHandler {
    private EventChannel eventChannel;
    private EventChannel.EventSink eventSink = null;

    public static JavaEventChannel getInstance(BinaryMessenger binaryMessenger) {
        JavaEventChannel javaEventChannel = new JavaEventChannel();
        javaEventChannel.eventChannel = new EventChannel(binaryMessenger, "com.telrevex.manager/eventChannel");
        javaEventChannel.eventChannel.setStreamHandler(javaEventChannel);
        return javaEventChannel;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink stays valid until Dart cancels its subscription, which clears it in onCancel.
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        this.eventSink = null;
    }

    public void onEventSink(Object obj) {
        if (this.eventSink == null) {
            Logger.e("event channel success fail for eventSink is null");
            return;
        }
        this.eventSink.success(obj);
    }

    public void onEventSinkError(String code, String message, Object details) {
        if (this.eventSink == null) {
            Logger.e("event channel error fail for eventSink is null");
            return;
        }

        this.eventSink.error(code, message, details);
    }
}
