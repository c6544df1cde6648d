/*
 * Holds the logged-in user's profile, organization and notary-case account data, with getters that
 * pick each value from several possible sources in a fixed priority order. getOrgId, getOrgName,
 * getAccount, getNotaryName and getNotaryCaseOrgId each fall back from a more specific field to a
 * more general one. isOrderCreator reuses getNotaryName, so changing one priority can change
 * several checks. getUserBeanFromFlutterMap builds an instance from the arguments of a Flutter
 * method call, and closeFunction records feature codes in a list created on first use.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserBean implements Unproguard {
    public String applicationId;
    public String applicationClientName;

    /**
     * 登录机构id客户端id
     */
    public String applicationClientId;

    public String notaryAccount;
    public String notaryId;

    public String notaryOfficeId;//管理机构id
    public String notaryOfficeOid;

    //用户id
    public String userId = "";
    public String id;
    public String username;
    public String orgId;//用户所属业务Id
    public int userType; //用户属性 1:职员；2:合作伙伴;3:管理员
    public String mobile;  //手机号
    public String avatarId;
    public String idNo;
    public String realName;
    public String handSignImage;
    public String gesturePassword;
    public String onlineStatus;
    public int accountType; //用户类型（测试账号:2，正式账号:3）
    public boolean isOriginalPassword; //是否原始密码
    public List<String> roleCodes;

    public String oldCertificationUserId;

    /**
     * jwt token
     */
    public String token;

    //字段不对(如果申请开通分所 则当前用户的orgId是分所Id,而applicationClientId是当前用户所在的机构id,而orgInfo是当前登录的机构信息)
     public OrgBean orgInfo;

    /**
     * 公证取证业务中的公证员id（提交审批、流程、工单协作等接口的 notaryId）
     */
    public String notaryCaseNotaryId;

    /**
     * 岗位 1:公证员 0:工作人员
     */
    public int notaryJob;

    /**
     * 登录账号（子账号为 "名称@主账号"）
     */
    public String userAccount;

    /**
     * 用户级别，1 可创建案件
     */
    public int userLevel;

    /**
     * 实名认证状态 9:已实名 12:实名已过期 22:人脸识别通过
     */
    public int realnameStatus;

    /**
     * 刚注册或激活后登录
     */
    public boolean isRegister;

    /**
     * 专业版账号审核状态 0:审核中 1:通过 2:未通过；未通过的原因
     */
    public String proAuditStatus;
    public String proAuditRejectReason;

    /**
     * 实名认证信息
     */
    public UserRealName realNameInfo;

    /**
     * 人脸识别（实名）结果
     */
    public RealNameStatus faceDetectionStatus;

    /**
     * 公证取证业务中的账号信息
     */
    public NotaryCaseUserInfo notaryCaseUserInfo;

    /**
     * 账号状态 0:正常 1、3:冻结 2:未激活
     */
    private int userStatus;

    /**
     * 服务器已为本账号关闭的功能编号
     */
    private List<Integer> closedFunctions;

    /**
     * The priority is applicationClientId, then orgInfo.orgId, then orgId. Only null skips a level
     * here, so an empty applicationClientId is still returned, while getOrgName skips empty names.
     */
    public String getOrgId() {
        if (applicationClientId != null) {
            return applicationClientId;
        }

        if (orgInfo != null && orgInfo.orgId != null) {
            return orgInfo.orgId;
        }


        return orgId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * 登录账号：userAccount，其次取证业务账号，最后用户名
     */
    public String getAccount() {
        // An empty userAccount counts as absent, the same as null, and so does an empty account in
        // notaryCaseUserInfo.
        if (!TextUtils.isEmpty(userAccount)) {
            return userAccount;
        }
        if (notaryCaseUserInfo != null && !TextUtils.isEmpty(notaryCaseUserInfo.userAccount)) {
            return notaryCaseUserInfo.userAccount;
        }
        return username;
    }

    /**
     * 姓名：实名姓名，没有时用用户名
     */
    public String getPersonName() {
        return TextUtils.isEmpty(realName) ? username : realName;
    }

    public void setPersonName(String personName) {
        this.realName = personName;
    }

    /**
     * 公证员姓名：取证业务中的公证员名，其次实名姓名，最后用户名
     */
    public String getNotaryName() {
        if (notaryCaseUserInfo != null && !TextUtils.isEmpty(notaryCaseUserInfo.notaryName)) {
            return notaryCaseUserInfo.notaryName;
        }
        return getPersonName();
    }

    public String getNotaryJobDesc() {
        // Only 1 reads as a notary; every other value, including the default 0, reads as staff.
        return notaryJob == 1 ? "公证员" : "工作人员";
    }

    /**
     * 当前机构名称，与 getOrgId 同样的顺序：登录机构名称，其次 orgInfo，最后取证业务中的机构
     */
    public String getOrgName() {
        // Each level is skipped when it is null or empty, except the last: if a notary-case
        // orgInfo exists, its orgName is returned even when that name is null or empty.
        if (!TextUtils.isEmpty(applicationClientName)) {
            return applicationClientName;
        }
        if (orgInfo != null && !TextUtils.isEmpty(orgInfo.orgName)) {
            return orgInfo.orgName;
        }
        if (notaryCaseUserInfo != null && notaryCaseUserInfo.orgInfo != null) {
            return notaryCaseUserInfo.orgInfo.orgName;
        }
        return null;
    }

    /**
     * 取证业务中的机构id，未加载取证业务账号信息时用 getOrgId
     */
    public String getNotaryCaseOrgId() {
        // When the case org id is missing or empty, the whole getOrgId fallback chain applies.
        if (notaryCaseUserInfo != null && notaryCaseUserInfo.orgInfo != null
                && !TextUtils.isEmpty(notaryCaseUserInfo.orgInfo.orgId)) {
            return notaryCaseUserInfo.orgInfo.orgId;
        }
        return getOrgId();
    }

    /**
     * 是否案件创建人：本用户是案件的存储用户（主账号）或案件所属的另一用户（子账号）
     */
    public boolean isCaseCreator(String storageUserId, String sonUserId) {
        // userId starts as an empty string, and a Flutter map without the key sets it to null.
        // Both give false, so two empty ids never count as a match.
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        return userId.equals(storageUserId) || userId.equals(sonUserId);
    }

    /**
     * 是否工单创建人：creator 是工单的操作人（用户id、取证业务公证员id或姓名）
     */
    public boolean isOrderCreator(String creator) {
        // An empty creator returns false at once. Otherwise a null notaryCaseNotaryId, or a null
        // name from getNotaryName, just fails its equals test.
        if (TextUtils.isEmpty(creator)) {
            return false;
        }
        // Example: with userId "u1" and no notary-case data, creator "u1" matches, and a creator
        // equal to realName also matches because getNotaryName falls back to getPersonName.
        return creator.equals(userId)
                || creator.equals(notaryCaseNotaryId)
                || creator.equals(getNotaryName());
    }

    /**
     * 专业版账号在审核中或审核未通过时需要显示审核状态
     */
    public boolean isShowProAuditState() {
        // The status is a string: null, or any other value such as "1", means no audit state is
        // shown.
        return "0".equals(proAuditStatus) || "2".equals(proAuditStatus);
    }

    /**
     * 记下服务器已关闭的功能（保存用户后保留）
     */
    public void closeFunction(int functionCode) {
        // The list is created on first use and never holds a code twice: calling closeFunction(5)
        // twice leaves [5]. contains boxes the int and compares by value.
        if (closedFunctions == null) {
            closedFunctions = new ArrayList<>();
        }
        if (!closedFunctions.contains(functionCode)) {
            closedFunctions.add(functionCode);
        }
    }

    /***
     * 解析flutter map参数
     * @param call
     * @return
     */
    public static UserBean getUserBeanFromFlutterMap(MethodCall call) {
        // Each value is read by key and cast. userMap must be present in the call or the first get
        // throws NullPointerException, and a value of another type fails its cast with
        // ClassCastException. Missing string keys set null rather than keeping field defaults, so
        // a missing userId becomes null instead of "".
        UserBean userBean = new UserBean();
        userBean.token = call.argument("token");
        Map<String, Object> userMap = call.argument("userDic");
        userBean.applicationId = (String) userMap.get("applicationId");
        userBean.applicationClientId = (String) userMap.get("applicationClientId");
        userBean.applicationClientName = (String) userMap.get("applicationClientName");
        userBean.applicationClientName = (String) userMap.get("applicationClientName");
        userBean.notaryId = (String) userMap.get("notaryId");
        userBean.notaryOfficeId = (String) userMap.get("notaryOfficeId");

        userBean.userId = (String) userMap.get("userId");
        userBean.id = (String) userMap.get("id");
        userBean.username = (String) userMap.get("username");
        userBean.orgId = (String) userMap.get("orgId");
        // Unboxing null would throw, so the int is assigned only when the key is present;
        // otherwise userType stays 0.
        if (userMap.get("userType") != null) {
            userBean.userType = (int) userMap.get("userType");
        }

        userBean.mobile = (String) userMap.get("mobile");
        userBean.avatarId = (String) userMap.get("avatarId");
        userBean.idNo = (String) userMap.get("idNo");
        userBean.realName = (String) userMap.get("realName");
        userBean.handSignImage = (String) userMap.get("handSignImage");
        userBean.gesturePassword = (String) userMap.get("gesturePassword");
        userBean.onlineStatus = (String) userMap.get("onlineStatus");

        // This cast is unchecked: element types are not verified here, only later when an element
        // is read as a String.
        userBean.roleCodes = (List<String>) userMap.get("roleCodes");

        userBean.oldCertificationUserId = (String) userMap.get("oldCertificationUserId");
        // Like userType, a missing "isOriginalPassword" key keeps the default false instead of
        // failing on unboxing null.
        if (userMap.get("isOriginalPassword") != null) {
            userBean.isOriginalPassword = (boolean) userMap.get("isOriginalPassword");
        }
        return userBean;
    }
}
