// Stand-in for Alibaba Cloud Push: reads the notification (extras "title", "summary", "extParameters" as JSON) from the intent that opened an activity and passes it to the listener.
package com.alibaba.sdk.android.push.popup;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PopupNotifyClick {
    private final PopupNotifyClickListener listener;

    public PopupNotifyClick(PopupNotifyClickListener listener) {
        this.listener = listener;
    }

    public void onCreate(Activity activity, Intent intent) {
        onNewIntent(intent);
    }

    /** Calls the listener only when the intent carries a notification. */
    public void onNewIntent(Intent intent) {
        if (intent == null || (!intent.hasExtra("title") && !intent.hasExtra("summary"))) {
            return;
        }
        listener.onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                extMap(intent.getStringExtra("extParameters")));
    }

    static Map<String, String> extMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException ignored) {
            // malformed extras: an empty map
        }
        return map;
    }
}
