/*
 * Holds one NFC sign record and formats its time fields for display. Both time getters go through
 * formatTime, which accepts either epoch-millisecond text or text that is already formatted.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;
import d.l.g.DataUtils;

import common.util.TimeUtils;

public class NfcBean implements Unproguard {

    /**
     * Gson reads this field from either the id key or the signId key.
     */
    @SerializedName(value = "id", alternate = {"signId"})
    public String id;
    public String groupId, cipher, createTime, userAccount, groupName, uniqueCode, outerCode,
            orgId, checkType, userId, innerCode, caseId, checkTime, userName;
    public String checkUserId, checkUserName, checkUserAccount,checkNotaryName,checkNotaryId;

    public String invalidTime, invalidOperator, importNotaryName, importNotaryId, relatedCheckedOuterCode, addType, checkLatitude, checkLongitude, checkAddress;

    public int signStatus;

    public boolean canAbandon() {
        return signStatus != -1 && signStatus != 2; //不是作废或者已封存
    }

    public String getCreateTime() {
        return formatTime(createTime);
    }

    /**
     * Falls back to the label 默认分组 (default group) when no group name was received.
     */
    public String getGroupName() {
        return groupName == null ? "默认分组" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    private String signTime;
    public String getSignTime() {
        return formatTime(signTime);
    }

    /**
     * Returns -- for null. Non-empty text made only of digits is treated as milliseconds and
     * formatted through TimeUtils. Anything else, including an empty string, is returned
     * unchanged.
     */
    private String formatTime(String _time) {
        if (_time == null) {
            return "--";
        }

        if (_time.length() != 0 && TextUtils.isDigitsOnly(_time)) {
            long time = DataUtils.toLong(_time);
            return TimeUtils.format(time);
        }

        return _time;
    }

}
