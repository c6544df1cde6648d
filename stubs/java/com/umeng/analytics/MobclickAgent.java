// Stand-in for Umeng analytics (MobclickAgent): keeps events, page views and reported errors in memory instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {
    /** One recorded call: kind is "event", "pageStart", "pageEnd", "resume", "pause", "error" or "kill". */
    public static final class Record {
        public final String kind;
        public final String name;
        public final Map<String, Object> values;
        public final long time = System.currentTimeMillis();

        Record(String kind, String name, Map<String, ?> values) {
            this.kind = kind;
            this.name = name;
            this.values = values == null ? Collections.emptyMap() : new HashMap<>(values);
        }
    }

    /**
     * Unlike Umeng, which uploads and then drops what it gathers, this list only grows for as long
     * as the process lives.
     */
    private static final List<Record> RECORDS = new ArrayList<>();

    private MobclickAgent() {
    }

    private static synchronized void add(String kind, String name, Map<String, ?> values) {
        RECORDS.add(new Record(kind, name, values));
    }

    /** What was recorded so far, oldest first. */
    public static synchronized List<Record> getRecords() {
        return new ArrayList<>(RECORDS);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        add("event", eventId, values);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        add("event", eventId, values);
    }

    public static void onPageStart(String page) {
        add("pageStart", page, null);
    }

    public static void onPageEnd(String page) {
        add("pageEnd", page, null);
    }

    public static void onResume(Context context) {
        add("resume", context == null ? null : context.getClass().getSimpleName(), null);
    }

    public static void onPause(Context context) {
        add("pause", context == null ? null : context.getClass().getSimpleName(), null);
    }

    public static void reportError(Context context, String error) {
        add("error", error, null);
    }

    public static void onKillProcess(Context context) {
        add("kill", null, null);
    }
}
