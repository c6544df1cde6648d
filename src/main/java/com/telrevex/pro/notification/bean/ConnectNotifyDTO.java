/*
 * Notification for a video connection request. It wraps a base notification and fills in defaults:
 * a fixed type, both push types, an in-app route to the interviewee page, and a title and message
 * built from the requester name read from extra.
 */
package com.telrevex.pro.notification.bean;

import android.text.TextUtils;

import jacky.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ConnectNotifyDTO extends AbstractAppNotifyDTO {

    //{"createUserName": ""}
    public String createUserName;

    public ConnectNotifyDTO(AppNotifyDTO rootNotify) {
        super(rootNotify);
        if (rootNotify != null) {
            Map<String, Object> extra = rootNotify.getExtra();
            // Read once here; the getters below use this field, not the wrapped extra.
            createUserName = JsonUtils.getString(extra, "createUserName");
        }
    }

    @Override
    public int getType() {
        return TYPE_VIEW_INTERVIEW;
    }

    /**
     * Builds a new map holding only createUserName, so other keys of the wrapped extra are not
     * passed on.
     */
    @Override
    public Map<String, Object> getExtra() {
        Map<String, Object> map = new HashMap<>();
        map.put("createUserName", createUserName);
        return map;
    }

    @Override
    public int[] getPushTypes() {
        // Both push types are used only when the wrapped value is null; an empty array is returned
        // as is.
        int[] pushTypes = super.getPushTypes();
        if (pushTypes != null) {
            return pushTypes;
        }
        return new int[]{PUSH_TYPE_NOTICE, PUSH_TYPE_MESSAGE};
    }

    @Override
    public String getRedirectUrl() {
        String url = super.getRedirectUrl();
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        //默认公证员连线用户待办信息地址
        NotifyRedirectUrl notifyRedirectUrl = new NotifyRedirectUrl();
        notifyRedirectUrl.setPath("interviewee");
        return notifyRedirectUrl.build();
    }

    @Override
    public boolean isPushZT() {
        if (rootNotify != null) {
            return rootNotify.isPushZT();
        }
        return true;
    }

    @Override
    public String getTitle() {
        String title = super.getTitle();
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return "视频连线";
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // Example: with createUserName A, the message is A followed by the fixed text.
        return createUserName + "发起视频连线";
    }
}
