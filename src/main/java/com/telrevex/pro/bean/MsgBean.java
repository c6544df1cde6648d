/*
 * Holds one message record that serves two feeds: the forCase flag on each getter picks the case
 * fields (content, title, createTime) or the general message fields (msgContent, msgTitle,
 * createTimeL). For the general feed, the creation time is turned from epoch milliseconds into
 * display text once and then cached in mTime.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import d.l.g.DataUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MsgBean implements Unproguard {

    public String msgTitle, msgContent, msgId, msgType, createTime, createTimeL;

    public String caseType, caseId, isRead, hasLogo, logoUrl, caseName, detailUrl, caseConfigId;
    public String storageUserId, content, title, orgId, messageType, sonUserId;

    /**
     * Cache for the non-case display time; the first getCreateTime(false) call fills it, and later
     * calls return it unchanged.
     */
    private String mTime;

    public boolean hasLogo() {
        return "YES".equals(hasLogo);
    }

    public String getContent(boolean forCase) {
        return forCase ? content : msgContent;
    }

    public String getTitle(boolean forCase) {
        return forCase ? title : msgTitle;
    }

    public String getCreateTime(boolean forCase) {
        if (forCase) return createTime;

        if (mTime == null) {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String now = sdf.format(new Date());
            long ms = (long) DataUtils.toDouble(createTimeL);
            String time = sdf.format(new Date(ms));
            // Both strings use the same pattern, so the first 10 characters are the yyyy-MM-dd
            // part; when the two match, only HH:mm (characters 11 to 15) is kept, otherwise the
            // full stamp is shown.
            String date = time.substring(0, 10);
            String nowDate = now.substring(0, 10);
            if (date.equals(nowDate)) {
                mTime = time.substring(11, 16);
            } else {
                mTime = time;
            }
        }
        return mTime;
    }

    public boolean isMsg() {
        return "ARTICLE".equals(msgType) || "NOTICE".equals(msgType);
    }

    public boolean isArticle() {
        return "ARTICLE".equals(msgType);
    }

    public boolean isCaseFinish() {
        return "3".equals(messageType);
    }
}
