/*
 * Static helpers that report events to MobclickAgent, either with no attributes or with one
 * "label" attribute.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: clicks are counted under an event id, with an optional label saying which
 * item was clicked.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId, Collections.<String, String>emptyMap());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> values = new HashMap<>();
        // A null label is sent as an empty string, so the map always carries the key.
        values.put("label", label == null ? "" : label);
        MobclickAgent.onEvent(context, eventId, values);
    }
}
