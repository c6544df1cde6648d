// Stand-in for Tencent Huiyan NFC SDK: its page-event tracking; events are written to the SDK log.
package com.tencent.cloud.huiyansdknfc;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String event, String label, Properties properties) {
        WLogger.d("EventTracker", event + (label == null ? "" : " " + label)
                + (properties == null ? "" : " " + properties));
    }
}
