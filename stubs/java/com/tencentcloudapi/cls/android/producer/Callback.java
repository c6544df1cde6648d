// Stand-in for Tencent Cloud CLS producer: told when a batch of logs was handled.
package com.tencentcloudapi.cls.android.producer;

public interface Callback {
    void onCompletion(Result result);
}
