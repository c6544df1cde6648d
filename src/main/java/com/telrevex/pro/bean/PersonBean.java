/*
 * Holds one person in participant, staff or invitation lists, populated by Gson from several
 * server responses; many fields accept alternate keys. Status flags arrive as ints or strings and
 * are private, read through boolean helpers. The creation time comes either as text or as
 * milliseconds, and getCreateTime turns both into text.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 说明：人员邀请type=1
 */
public class PersonBean implements Unproguard, Serializable {

    @SerializedName(value = "roleList", alternate = "sceneOrderParticipantRoleList")
    public List<RoleBean> roleList;

    public String userId, notaryId, orgId, orgName;

    @SerializedName(value = "userAccount", alternate = {"notaryAccount", "loginName"})
    public String userAccount;

    @SerializedName(value = "userName", alternate = "name")
    public String userName;

    @SerializedName(value = "userMobile", alternate = "mobile")
    public String userMobile;

    @SerializedName(value = "evidCount", alternate = "storeEvidNumber")
    public int evidCount;

    public boolean hasRealName;
    public int userType;
    public String parentId;
    public String id;
    public String notaryJob, notaryJobDesc;

    private String canApply;

    private int role;

    private boolean realName;
    /**
     * createTime : null
     * roleList : null
     * isRealname : 1 是否已经实名
     * creatTime : 1572402060000
     */

    private String createTime;
    private long creatTime;
    private int isRealname;
    private int isQuitted;
    @SerializedName(value = "lastCooperateTime", alternate = "joinTime")
    public String lastCooperateTime;

    /**
     * Prefers the text createTime. Otherwise it formats the creatTime milliseconds and caches the
     * result in createTime, so later calls return it directly. DateFormat.format accepts a Long,
     * which is how the long field is passed in.
     */
    public String getCreateTime() {
        if (createTime == null && creatTime == 0) {
            return "";
        }
        if (!TextUtils.isEmpty(createTime)) {
            return createTime;
        }
        createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(creatTime);
        return createTime;
    }

    public boolean isOrderRealName() { //在实名认证列表的工单能否实名
        return hasRealName;
    }

    /**
     * True if either source reports real-name status: the int isRealname equal to 1, or the
     * boolean realName.
     */
    public boolean isRealName() {
        return isRealname == 1 || realName;
    }

    public String getNotaryJob() {
        return "1".equals(notaryJob) ? "公证员" :
                "工作人员";
    }

    public boolean isCanApply() {
        return "1".equals(canApply);
    }

    public boolean isCreator() {
        return role == 0;
    }

    /**
     * A main account has userType 4 and no parent; a null or an empty parentId both count as no
     * parent.
     */
    public boolean isMainAccount() {
        return 4 == userType && (parentId == null || parentId.length() == 0);
    }

    public void setQuited(boolean quite){
        isQuitted = quite ? 1 : 0;
    }

    public boolean isQuitCase(){
        return isQuitted == 1;
    }
}
