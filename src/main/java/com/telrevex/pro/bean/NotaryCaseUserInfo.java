/*
 * Holds the logged-in user's profile with a nested organisation record, both populated from server
 * data. Callers read the public fields directly. isFirstLogin turns the string flag into a
 * boolean, and toString renders every field as one string.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import common.util.StringUtils;

/**
 * 说明：用户信息
 */
public class NotaryCaseUserInfo implements Unproguard {

    public String openApp;
    public String notaryAccount;
    public String isFirstLogin;
    public Object photoUploadTime;
    public String accountType;
    public String notaryJob;
    public String userId;
    public String token;
    public String notaryName;
    public String userAccount;
    public OrgInfoDTO orgInfo;
    public String userType;
    public String notaryId;

    /**
     * Reports true when the isFirstLogin string equals "0", compared through StringUtils.isEqual.
     */
    public boolean isFirstLogin() {
        return StringUtils.isEqual("0", isFirstLogin);
    }

    /**
     * Organisation details embedded in the profile; it does not override toString, so orgInfo
     * appears in the outer toString in the default Object form.
     */
    public static class OrgInfoDTO implements Unproguard {

        public String orgNum;
        public String latitudeAndLongitude;
        public String orgPhone;
        public String orgFaxNum;
        public String orgId;
        public String orgName;
        public Integer levelOrder;
        public String orgAddress;
        public String onlineCertUrl;
        public Object orgZipCode;
        public String orgWebsite;

    }

    /**
     * Lists all thirteen fields, with notaryId moved to the front; string fields are quoted, while
     * photoUploadTime and orgInfo are appended unquoted.
     */
    @Override
    public String toString() {
        return "NotaryCaseUserInfo{" +
                "notaryId='" + notaryId + '\'' +
                ", openApp='" + openApp + '\'' +
                ", notaryAccount='" + notaryAccount + '\'' +
                ", isFirstLogin='" + isFirstLogin + '\'' +
                ", photoUploadTime=" + photoUploadTime +
                ", accountType='" + accountType + '\'' +
                ", notaryJob='" + notaryJob + '\'' +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", notaryName='" + notaryName + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", orgInfo=" + orgInfo +
                ", userType='" + userType + '\'' +
                '}';
    }
}
