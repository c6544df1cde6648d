// Stand-in for Tencent Cloud CLS producer: a log entry (time and fields).
package com.tencentcloudapi.cls.android.producer.common;

import java.util.ArrayList;
import java.util.List;

public class LogItem {
    public final long time;
    public final List<LogContent> contents = new ArrayList<>();

    public LogItem(long time) {
        this.time = time;
    }

    public void PushBack(LogContent content) {
        contents.add(content);
    }
}
