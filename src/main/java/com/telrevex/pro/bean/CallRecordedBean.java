/*
 * One bean serves both call-history entries and contact entries. The four-argument constructor
 * also derives the avatar character from the name.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

/**
 * 通话记录（服务器返回的 phone/time）或通讯录联系人（本地读取的姓名、拼音、首字母）
 */
public class CallRecordedBean implements Unproguard {

    public String phone;
    /** 通话时间 */
    public String time;
    /** 联系人姓名 */
    public String phoneName;
    /** 姓名拼音，用于排序和搜索 */
    public String pinYin;
    /** 拼音首字母（分组标题） */
    public String startLetter;
    /** 姓名的第一个字，显示在头像位置 */
    public String firstName;

    /**
     * Leaves every field null, firstName included.
     */
    public CallRecordedBean() {
    }

    public CallRecordedBean(String phone, String phoneName, String pinYin, String startLetter) {
        this.phone = phone;
        this.phoneName = phoneName;
        this.pinYin = pinYin;
        this.startLetter = startLetter;
        // Takes the first UTF-16 char of the name, for example "张三" gives "张"; an empty or null
        // name gives "".
        this.firstName = TextUtils.isEmpty(phoneName) ? "" : phoneName.substring(0, 1);
    }
}
