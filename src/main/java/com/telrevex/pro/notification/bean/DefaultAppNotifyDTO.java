/*
 * Holds every field of a parsed push notice. isRing and isExpireTime interpret the raw values, and
 * createdTime never holds null.
 */
package com.telrevex.pro.notification.bean;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A push as parsed by AppNotifyFactory: holds every field as it came; the typed DTOs wrap it.
 */
public class DefaultAppNotifyDTO implements AppNotifyDTO {

    private int type;
    private Map<String, Object> extra;
    private int[] pushTypes;
    private String redirectUrl;
    private boolean pushZT;
    private String title;
    private String message;
    /**
     * isRing as sent: 1 rings, -1 when missing
     */
    private int ring = -1;
    /**
     * AppExpireTime: the moment the notice expires, in milliseconds or "yyyy-MM-dd HH:mm:ss"
     */
    private String expireTime;
    private String topicCode;
    private String videoOrderNo;
    /**
     * Compared as text to order notices, so it is never null.
     */
    private String createdTime = "";

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    @Override
    public int[] getPushTypes() {
        return pushTypes;
    }

    public void setPushTypes(int[] pushTypes) {
        this.pushTypes = pushTypes;
    }

    @Override
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @Override
    public boolean isPushZT() {
        return pushZT;
    }

    public void setPushZT(boolean pushZT) {
        this.pushZT = pushZT;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean isRing() {
        // Any value other than 1, such as 0, 2 or the default -1, means no ring.
        return ring == 1;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    /**
     * True once the expire time has passed; a notice without a readable expire time never expires.
     */
    @Override
    public boolean isExpireTime() {
        // A missing or empty value means the notice never expires.
        if (TextUtils.isEmpty(expireTime)) {
            return false;
        }
        String value = expireTime.trim();
        long expireAt;
        // A digits-only value is read as epoch milliseconds. For example, "5000" is long past, so
        // the notice is expired. A value too long for a long throws, and is treated as not
        // expired.
        if (TextUtils.isDigitsOnly(value)) {
            try {
                expireAt = Long.parseLong(value);
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            try {
                // Any other value is parsed with the device's default time zone. A value that does
                // not match the pattern is treated as not expired; this includes a negative
                // number, because the minus sign fails the digits-only check.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(value);
                if (date == null) {
                    return false;
                }
                expireAt = date.getTime();
            } catch (ParseException e) {
                return false;
            }
        }
        // The notice counts as expired only after the expire moment has passed, not at that exact
        // millisecond.
        return System.currentTimeMillis() > expireAt;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String getTopicCode() {
        return topicCode;
    }

    public void setTopicCode(String topicCode) {
        this.topicCode = topicCode;
    }

    @Override
    public String getVideoOrderNo() {
        return videoOrderNo;
    }

    public void setVideoOrderNo(String videoOrderNo) {
        this.videoOrderNo = videoOrderNo;
    }

    @Override
    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        // Null is stored as an empty string, so text comparisons on getCreatedTime never meet
        // null.
        this.createdTime = createdTime == null ? "" : createdTime;
    }
}
