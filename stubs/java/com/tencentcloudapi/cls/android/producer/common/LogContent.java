// Stand-in for Tencent Cloud CLS producer: one key/value field of a log entry.
package com.tencentcloudapi.cls.android.producer.common;

public class LogContent {
    public final String key;
    public final String value;

    public LogContent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
