package com.telrevex.pro.notification.bean;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotifyRedirectUrl {
    private String path = "";
    private final Map<String, Object> arguments = new LinkedHashMap<>();

    public void putArgument(String key, int value) {
        this.arguments.put(key, value);
    }

    public void putArgument(String key, String value) {
        this.arguments.put(key, value);
    }

    public void putAll(Map<String, Object> map) {
        this.arguments.putAll(map);
    }

    public void setPath(String path) {
        this.path = path;
    }

    String build() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath("app://page");
        builder.appendPath(path);
        for (Map.Entry<String, Object> entry : arguments.entrySet()) {
            // A null argument value would throw here.
            builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
        }
        return builder.toString();
    }
}
