/*
 * Base for notification types that wrap another notification and pass every getter through to it,
 * so a subclass overrides only the values it changes or fills in. When the wrapped notification is
 * null, each getter returns a fixed default instead.
 */
package com.telrevex.pro.notification.bean;

import java.util.Map;

public abstract class AbstractAppNotifyDTO implements AppNotifyDTO {

    /**
     * May be null; every getter checks it before delegating.
     */
    protected final AppNotifyDTO rootNotify;

    public AbstractAppNotifyDTO(AppNotifyDTO rootNotify) {
        this.rootNotify = rootNotify;
    }

    /**
     * Defaults with nothing wrapped: type 0, extra null, strings null and flags false.
     */
    @Override
    public int getType() {
        if (rootNotify != null) {
            return rootNotify.getType();
        }
        return 0;
    }

    @Override
    public Map<String, Object> getExtra() {
        if (rootNotify != null) {
            return rootNotify.getExtra();
        }
        return null;
    }

    /**
     * Returns an empty array rather than null when nothing is wrapped, and subclasses that check
     * for null treat it as a real value.
     */
    @Override
    public int[] getPushTypes() {
        if (rootNotify != null) {
            return rootNotify.getPushTypes();
        }
        return new int[0];
    }

    @Override
    public String getRedirectUrl() {
        if (rootNotify != null) {
            return rootNotify.getRedirectUrl();
        }
        return null;
    }

    @Override
    public boolean isPushZT() {
        if (rootNotify != null) {
            return rootNotify.isPushZT();
        }
        return false;
    }

    @Override
    public String getTitle() {
        if (rootNotify != null) {
            return rootNotify.getTitle();
        }
        return null;
    }

    @Override
    public String getMessage() {
        if (rootNotify != null) {
            return rootNotify.getMessage();
        }
        return null;
    }

    @Override
    public boolean isRing() {
        if (rootNotify != null) {
            return rootNotify.isRing();
        }
        return false;
    }

    @Override
    public boolean isExpireTime() {
        if (rootNotify != null) {
            return rootNotify.isExpireTime();
        }
        return false;
    }

    @Override
    public String getTopicCode() {
        if (rootNotify != null) {
            return rootNotify.getTopicCode();
        }
        return null;
    }

    @Override
    public String getVideoOrderNo() {
        if (rootNotify != null) {
            return rootNotify.getVideoOrderNo();
        }
        return null;
    }

    @Override
    public String getCreatedTime() {
        if (rootNotify != null) {
            return rootNotify.getCreatedTime();
        }
        return null;
    }
}
