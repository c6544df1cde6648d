/*
 * Describes a person present at a scene who may sign. Gson reads name and content from their own
 * keys or from personName and personType. The sign state is held both as the raw signStatus string
 * and as a cached int code from getSignStatus, and _signIds collects the ids that sign together,
 * starting with this person's own id.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

import core.app.net.HttpClient;

/**
 * 拆迁对象人员
 */

public class DemolitionPersonBean implements Unproguard, Serializable {

    /**
     * 唯一编码
     */
    public long id;

    public String localSignPic;

    /**
     * 姓名
     */
    @SerializedName(alternate = "personName", value = "name")
    public String name;

    /**
     * content类型
     */
    @SerializedName(alternate = "personType", value = "content")
    public String content;

    /**
     * 类型，0-预约在场
     */
    private String type;
    /**
     * 签名的图片地址名称
     */
    private String signPic;

    public boolean groupTag;
    /**
     * 是否有存在的案件(0-无案件，其他-有案件)
     */
    private String haveCase;

    // 0-拒签 1-已签 其他-未签
    private String signStatus;
    /**
     * 抗拒签名原因
     */
    public String rejectReason;

    public long scenePresentPersonId;
    /**
     * 需要签字的id，用逗号分割，默认自己
     */
    private String _signIds;
    
    /**
     * -1 means the code has not yet been derived from signStatus.
     */
    private int _status = -1;

    public static final int SIGN_UN = 0;
    public static final int SIGN_OK = 1;
    public static final int SIGN_NO = 2;

    /**
     * Maps "0" to SIGN_NO, "1" to SIGN_OK and anything else, null included, to SIGN_UN, then
     * caches the result. setSignStatus overwrites the cache but not signStatus, so isSigned and
     * isRejectSign keep reading the original string.
     */
    public int getSignStatus(){
        if(_status==-1){
            _status = "0".equals(signStatus) ? SIGN_NO : ("1".equals(signStatus) ? SIGN_OK : SIGN_UN);
        }
        return _status;
    }

    public boolean isOrderPresence(){
        return "0".equals(type);
    }

    public void clearImage() {
        this.signPic = null;
    }

    /**
     * 是否没有案件
     */
    public boolean haveNoCase(){
        return "0".equals(haveCase);
    }

    /**
     * Returns an empty string when no signature path is set.
     */
    public String getImageUrl() {
        if (signPic != null && signPic.length() != 0) {
            return HttpClient.getBaseUrl() + "api/common/file/getImage.do?path=" + signPic;
        } else {
            return "";
        }
    }

    /**
     * Seeds the list with this person's id before appending, so id 7 followed by addSignId("9")
     * gives "7,9". Duplicates are not checked.
     */
    public void addSignId(String personId){
        if(_signIds==null){
            _signIds=String.valueOf(id);
        }
        _signIds = _signIds + ","+ personId;
    }
    public String getSignIds(){
        if(_signIds==null){
            _signIds=String.valueOf(id);
        }
        return _signIds;
    }

    public boolean isSigned(){
        return TextUtils.equals(this.signStatus,"1");
    }

    public boolean isRejectSign(){
        return TextUtils.equals(this.signStatus,"0");
    }

    public void setSignStatus(int status){
        this._status = status;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a person with null name and content matches
     * null arguments.
     */
    public boolean isSamePerson(String name, String content) {
        return  TextUtils.equals(name,this.name) && TextUtils.equals(content,this.content);
    }
}
