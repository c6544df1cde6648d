/*
 * Holds a related order's detail and formats its private raw values for display. Millisecond
 * timestamps become text, with zero meaning absent, and card numbers are partly masked. The int
 * flags are exposed as booleans.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import d.l.g.DataUtils;

import common.util.TimeUtils;

public class RelatedOrderDetailBean implements Unproguard {
    public String id;
    public String orderNum;
    public String orderName;
    public String orderType;
    public String orderTypeDecs;

    public String caseNo;
    public String rightsName;
    public String caseTypeName;
    public String caseConfigName;

    public String orgName;
    public String orgId;
    public String userName;

    public String serviceType;
    public String serviceTypeName;

    public String receiveMode;
    public String receiveModeDesc;

    public String outsideContactPhone;
    public String outsideAddress;

    public String outsideContact;

    private String testifyApplyCardNo;
    public String testifyApplyName;
    public String testifyComment;

    private String userCardNo;

    public String preserveContent;
    public String preserveNote;

    private long createTime;

    private long expireDate;
    private long outsideDate;
    private int isNeedOutSide;
    private int isNeedShowCategory;


    /**
     * 0 means no time was received, so it yields an empty string rather than a formatted epoch.
     */
    public String getCreateTime() {
        if (createTime == 0) {
            return "";
        }
        return TimeUtils.format(createTime);
    }

    /**
     * The pattern carries a fixed 23:59:59. Taking 1 ms off means an expiry stored exactly at
     * midnight is shown under the previous day's date.
     */
    public String getEndTime() {
        if (expireDate == 0) {
            return "";
        }
        return DataUtils.formatTime("yyyy-MM-dd 23:59:59", expireDate - 1);
    }

    public String getOutsideTime() {
        if (outsideDate == 0) {
            return "";
        }
        return DataUtils.formatTime("yyyy-MM-dd", outsideDate);
    }

    /**
     * Replaces characters 10 to 14 with four asterisks, so an 18-character number keeps its first
     * 10 and last 3 characters, 17 in all. Null and numbers of 14 characters or fewer are returned
     * unchanged.
     */
    private String getCardNo(String cardNo) {
        if (cardNo != null && cardNo.length() > 14) {
            return cardNo.substring(0, 10) + "****" + cardNo.substring(15);
        } else {
            return cardNo;
        }
    }

    public String getTestifyApplyCardNo() {
        return getCardNo(testifyApplyCardNo);
    }

    public String getUserCardNo() {
        return getCardNo(userCardNo);
    }

    public boolean isNeedOutSide(){
        return isNeedOutSide == 1;
    }

    public boolean isNeedShowCategory(){
        return isNeedShowCategory == 1;
    }

}
