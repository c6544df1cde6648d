/*
 * Notification asking the user to view a notary file order. It wraps a base notification and reads
 * four fields from its extra once, at construction. When the wrapped values are empty, its getters
 * fall back to both push types, a route to the order page built from notaryFileId, and a title and
 * message built from roleName and userName.
 */
package com.telrevex.pro.notification.bean;

import android.text.TextUtils;

import jacky.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ViewNotaryFileNotifyDTO extends AbstractAppNotifyDTO {

    //{"noticeUserId":"", "notaryFileId":"", "roleName":"", "userName":""}
    public String noticeUserId = "";
    public String notaryFileId = "";
    public String roleName = "";
    public String userName = "";

    /**
     * With nothing wrapped, the base getters return their defaults: getPushTypes yields the empty
     * array, not the default pair, and isPushZT returns true.
     */
    public ViewNotaryFileNotifyDTO() {
        super(null);
    }

    ViewNotaryFileNotifyDTO(AppNotifyDTO rootNotify) {
        super(rootNotify);
        if (rootNotify != null) {
            Map<String, Object> extra = rootNotify.getExtra();
            noticeUserId = JsonUtils.getString(extra, "noticeUserId");
            notaryFileId = JsonUtils.getString(extra, "notaryFileId");
            roleName = JsonUtils.getString(extra, "roleName");
            userName = JsonUtils.getString(extra, "userName");
        }
    }

    @Override
    public int getType() {
        return TYPE_VIEW_NOTARY_FILE;
    }

    @Override
    public Map<String, Object> getExtra() {
        // Rebuilt from the four fields, so the map always holds exactly these keys.
        Map<String, Object> map = new HashMap<>();
        map.put("noticeUserId", noticeUserId);
        map.put("notaryFileId", notaryFileId);
        map.put("roleName", roleName);
        map.put("userName", userName);
        return map;
    }

    @Override
    public int[] getPushTypes() {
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
        // Without a file id there is no order to route to, so the wrapped value, empty or null, is
        // returned.
        if (TextUtils.isEmpty(notaryFileId)) {
            return url;
        }
        //默认查看公证文件订单地址
        NotifyRedirectUrl notifyRedirectUrl = new NotifyRedirectUrl();
        notifyRedirectUrl.setPath("viewNotaryFileOrder");
        Map<String, Object> params = new HashMap<>();
        params.put("notaryFileId", notaryFileId);
        notifyRedirectUrl.putAll(params);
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
        return "视频连线通知";
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        // Example: with both names empty, the message is just the fixed text.
        return roleName + userName + "发送一条连线通知,请先查看订单信息";
    }
}
