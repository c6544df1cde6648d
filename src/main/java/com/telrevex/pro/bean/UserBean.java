package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

/**
 * Holds the logged-in user as handed over from the Flutter side; several fields can name an
 * organisation, and getOrgId settles which one wins.
 */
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
     * Priority order is applicationClientId, then orgInfo.orgId, then orgId; this can return null
     * when all three are null.
     */
    public String getOrgId() {
        if (applicationClientId != null) {
            return applicationClientId;
        }

        if (orgInfo != null && orgInfo.orgId != null) {
            return orgInfo.orgId;
        }


        // Reached only when neither the client id nor orgInfo gives an id, so plain orgId is the
        // last fallback.
        return orgId;
    }

    /***
     * 解析flutter map参数
     * @param call
     * @return
     */
    public static UserBean getUserBeanFromFlutterMap(MethodCall call) {
        // Fills fields straight from the "userDic" map; a missing "userDic" argument makes userMap
        // null and the first get throws NullPointerException.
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
        // userType is a primitive int, so a missing key keeps the default 0 instead of failing on
        // unboxing null.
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

        // Unchecked cast; the list is used as it comes and its elements are not checked to be
        // strings.
        userBean.roleCodes = (List<String>) userMap.get("roleCodes");

        userBean.oldCertificationUserId = (String) userMap.get("oldCertificationUserId");
        // Has no null check, unlike userType, so a missing "isOriginalPassword" key throws
        // NullPointerException when unboxed.
        userBean.isOriginalPassword = (boolean) userMap.get("isOriginalPassword");
        return userBean;
    }
}
