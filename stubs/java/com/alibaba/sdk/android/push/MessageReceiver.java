// Stand-in for Alibaba Cloud Push SDK: the broadcast receiver base that turns push broadcasts into onMessage / onNotification / onNotificationOpened calls.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_RECEIVED = "com.alibaba.push2.action.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.alibaba.push2.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    public static final String EXTRA_MESSAGE_ID = "msgId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXT = "extraMap";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        switch (intent.getAction()) {
            case ACTION_MESSAGE_RECEIVED: {
                CPushMessage message = new CPushMessage();
                message.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
                message.setTitle(title);
                message.setContent(intent.getStringExtra(EXTRA_CONTENT));
                onMessage(context, message);
                break;
            }
            case ACTION_NOTIFICATION_RECEIVED: {
                Map<String, String> extraMap = new HashMap<>();
                Bundle ext = intent.getBundleExtra(EXTRA_EXT);
                if (ext != null) {
                    for (String key : ext.keySet()) {
                        Object value = ext.get(key);
                        extraMap.put(key, value == null ? null : String.valueOf(value));
                    }
                }
                onNotification(context, title, intent.getStringExtra(EXTRA_SUMMARY), extraMap);
                break;
            }
            case ACTION_NOTIFICATION_OPENED: {
                onNotificationOpened(context, title, intent.getStringExtra(EXTRA_SUMMARY), intent.getStringExtra(EXTRA_EXT));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 透传消息
     */
    public abstract void onMessage(Context context, CPushMessage message);

    /**
     * 通知到达；extraMap 为通知的扩展参数
     */
    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    /**
     * 通知被点击；extraMap 为扩展参数的 JSON 文本
     */
    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
}
