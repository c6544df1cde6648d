/*
 * Holds one participant role as public fields filled by Gson, where several fields accept either
 * of two JSON keys, and the class is Serializable.
 */
package com.telrevex.pro.bean;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class RoleBean implements Unproguard, Serializable {
    /**
     * Gson reads name from either "name" or "code" but writes only "name"; the other alternates
     * below work the same way.
     */
    @SerializedName(value = "name", alternate = "code")
    public String name;
    @SerializedName(value = "value", alternate = "desc")
    public String value;
    public String participantId;
    public String participantTime;
    @SerializedName(value = "participantType", alternate = "participantRoleType")
    public String participantType;
    @SerializedName(value = "participantTypeName", alternate = "participantRoleTypeDesc")
    public String participantTypeName = "添加角色";
    public String id;
    public boolean canDelete;
    public String caseUserId;
}
