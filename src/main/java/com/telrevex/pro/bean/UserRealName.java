/*
 * Holds a user's real-name verification state and ID photo paths, with static helpers that read
 * and save it through the current user and turn a status code into a label.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.zenvatro.table.Unproguard;

import lib.core.util.RealNameStatusParser;

public class UserRealName implements Unproguard {

    public String auditState;

    public String photoFront;
    public String photoReverse;

    // 是否存在子账户
    public String existSonUser;
    public boolean sonSuccessRealName;

    // 上级账户的实名认证状态
    public String parentAuditState;

    public static int getStatusNum(String auditState) {
        // An empty or null status maps to 99, which getStatus shows as not verified.
        return TextUtils.isEmpty(auditState) ? 99 : RealNameStatusParser.parse(auditState);
    }

    public static UserRealName getInstance() {
        UserBean user = App.getCurrentUser();
        return user == null ? null : user.realNameInfo;
    }

    /**
     * Does nothing when App.getCurrentUser returns null; otherwise it stores the info on the user
     * and saves the whole user through App.getDb.
     */
    public static void setRealName(UserRealName realNameInfo) {
        UserBean user = App.getCurrentUser();
        if (user != null) {
            user.realNameInfo = realNameInfo;
            App.getDb().saveUser(user);
        }
    }

    /**
     * h5认证入口参数
     */
    public static String getH5RealNameType() {
        UserBean user = App.getCurrentUser();
        // Child accounts always get "0"; other accounts get the user's userType as a string, or an
        // empty string when there is no current user.
        return OrgBean.isChildAccount() ? "0" : (user == null ? "" : user.userType + "");
    }

    public static String getStatus(String auditState) {
        int statusNum = getStatusNum(auditState);
        switch (statusNum) {
            case 99:
                return "未实名";

            case 0:
                return "待审核";
            case 1:
                return "回退需修改";

            case 2:
                return "打款中";
            case 5:
                return "打款失败";
            case 4:
                return "打款成功";

            case 8:
                return "核验不通过";
            case 9:
                return "已实名";
            case 11:
                return "快过期";

            case 10:
                return "已吊销";
            case 6:
                return "认证失败";
        }
        // Codes with no case, such as 3 and 7, return "未知".
        return "未知";
    }

    public boolean isRealName() {
        int statusNum = getStatusNum(auditState);
        // Codes 9 and 11 both count as verified.
        return 9 == statusNum
                || 11 == statusNum;
    }

    public boolean hasIdPhoto() {
        return !TextUtils.isEmpty(photoFront) && !TextUtils.isEmpty(photoReverse);
    }

    public boolean hasChildAccount() {
        // existSonUser "3" marks that a child account exists, and setHasChildAccount writes the
        // same value.
        return "3".equals(existSonUser);
    }

    public boolean isOrgParentRealNamePass() {
        // Non-child accounts always pass; a child account passes only when the parent status is 9,
        // so 11 does not pass here.
        return !(OrgBean.isChildAccount() && 9 != getStatusNum(parentAuditState));
    }

    public void setHasChildAccount() {
        existSonUser = "3";
    }

    public boolean hasChildRealName() {
        return sonSuccessRealName;
    }
}
