/*
 * Holds an organization's id and name and derives a lowercase pinyin key from the name for sorting
 * and lookup by letter. getLetterOfOrgName keeps that key in two transient fields and computes it
 * again whenever orgName no longer equals the cached source, so a name changed after a read still
 * gets a fresh key. getLetterFirst builds on that key, and isChildAccount reads the current user
 * from App and checks its account text.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.zenvatro.table.Unproguard;

import common.util.PinyinUtil;

import java.io.Serializable;
import java.util.Locale;

public class OrgBean implements Serializable ,Unproguard {

    public String orgId;

    public String orgName;

    /**
     * 机构名称的拼音（小写）及其对应的名称，名称改变后重新计算
     */
    private transient String letterOfOrgName;
    /**
     * Transient, so after Java deserialization both fields are null and the key is rebuilt on the
     * first read.
     */
    private transient String letterSource;

    /**
     * 当前登录的是否子账号：子账号的账号是 "名称@主账号"
     */
    public static boolean isChildAccount() {
        UserBean user = App.getCurrentUser();
        if (user == null) {
            return false;
        }
        String account = user.getAccount();
        // The '@' must come after at least one character: "a@b" counts, while "@b" and "ab" do
        // not; a null user or account gives false.
        return account != null && account.indexOf('@') > 0;
    }

    /**
     * 机构名称的拼音（小写），用于排序和按字母搜索；没有名称时为 "#"
     */
    public String getLetterOfOrgName() {
        if (letterOfOrgName == null || !TextUtils.equals(letterSource, orgName)) {
            String pinyin = TextUtils.isEmpty(orgName) ? null : PinyinUtil.getInstance().toPinyin(orgName);
            letterOfOrgName = TextUtils.isEmpty(pinyin) ? "#" : pinyin.toLowerCase(Locale.ROOT);
            letterSource = orgName;
        }
        return letterOfOrgName;
    }

    /**
     * 名称拼音的首字母（大写 A-Z），其他字符为 "#"
     */
    public String getLetterFirst() {
        // getLetterOfOrgName never returns an empty string because it falls back to "#", so
        // charAt(0) always has a character; "#", digits and other non-letters come out as "#".
        char first = Character.toUpperCase(getLetterOfOrgName().charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
