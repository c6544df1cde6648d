/*
 * Represents a grouping entry parsed from several response shapes: Gson's alternate names map
 * different ID, label and count keys onto the same three fields. Equality and hashing use only id
 * and text, so count is ignored.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;

public class GroupBean implements Unproguard {
    @SerializedName(alternate={"groupId","signUserId"},value = "createUserId")
    private String id;
    @SerializedName(alternate={"createDate","groupName","signUserName","signDate"},value = "createUserName")
    private String text;
    @SerializedName(alternate="signCount",value = "evidCount")
    public int count;

    public GroupBean() {
    }

    public GroupBean(String id, String groupName, int count) {
        this.id = id;
        this.text = groupName;
        this.count = count;
    }

    public GroupBean(String groupName, int count) {
        this.text = groupName;
        this.count = count;
    }

    public String getId() {
        // Falls back to text when no ID was parsed or given, as with the two-argument constructor.
        return id == null ? text : id;
    }

    public String getText() {
        return text;
    }

    public static boolean isDefaultGroup(String groupId){
        // Null, empty or "0" counts as the default group.
        return TextUtils.isEmpty(groupId) || "0".equals(groupId);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (null == other) return false;
        if (other instanceof GroupBean) {
            GroupBean groupBean = (GroupBean) other;
            return TextUtils.equals(id, groupBean.id) && TextUtils.equals(text, groupBean.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        int result = 1;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (text == null ? 0 : text.hashCode());
        return result;
    }
}
