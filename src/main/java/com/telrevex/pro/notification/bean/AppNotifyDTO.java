package com.telrevex.pro.notification.bean;

import java.util.Map;

/**
 * Shared view of a parsed push, whether it came from a raw message or from a system notification.
 */
public interface AppNotifyDTO {

    int TYPE_VIEW_NOTARY_FILE = 1;
    int TYPE_VIEW_INTERVIEW = 2;

    int PUSH_TYPE_NOTICE = 1;
    int PUSH_TYPE_MESSAGE = 2;

    /**
     * type 通知类型
     */
    int getType();

    /**
     * extra 通知携带数据
     * TYPE_VIEW_NOTARY_FILE: noticeUserId, notaryFileId, roleName, userName
     * <p>
     * TYPE_VIEW_INTERVIEW: createUserName
     */
    Map<String, Object> getExtra();

    /**
     * 指定推送类型
     */
    int[] getPushTypes();

    /**
     * 跳转地址
     */
    String getRedirectUrl();

    /**
     * 是否推送ZT
     */
    boolean isPushZT();

    /**
     * 通知标题
     */
    String getTitle();

    /**
     * 通知消息
     */
    String getMessage();

    /**
     * 是否响铃
     */
    boolean isRing();

    /**
     * 通知是否过期
     */
    boolean isExpireTime();

    /**
     * 主题编码
     */
    String getTopicCode();

    /**
     * 视频订单号
     */
    String getVideoOrderNo();

    /**
     * 创建时间
     */
    String getCreatedTime();
}
