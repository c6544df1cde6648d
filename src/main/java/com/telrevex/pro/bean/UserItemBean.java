/*
 * Holds a user's contact fields and builds a masked account string, choosing phone or email by
 * user type.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class UserItemBean implements Unproguard, Serializable {
    public String id;
    public String email;
    public String phone;
    public String userType;

    /**
     * "1": "企业"，"2": "机构" ----> 邮箱显示
     * "3": "个人"              ----> 手机显示
     * <p>
     * "1"表示邮箱账号，"2"表示手机号、"3"表示身份证号，"5"表示营业执照号
     */
    public String accountType;
    public String username;
    public Boolean _isUserPhone;

    /**
     * Phones of 5 or more characters keep 3 leading and 2 trailing characters, so "13812345678"
     * becomes "138******78"; an email whose part before "@" has 4 or more characters keeps 2 on
     * each side, so "abcde" becomes "ab******de" followed by the unchanged "@" part; shorter
     * values come back unmasked, and a null phone or email comes back null.
     */
    public String getBlurAccount() {
        if (isShowPhone()) {
            if (phone != null && phone.length() >= 5) {
                return format(phone, 3, 2);
            }
            return phone;
        } else {
            String prefix;
            if (email != null && email.contains("@")) {
                prefix = email.substring(0, email.indexOf("@"));
            } else {
                prefix = "";
            }
            if (prefix.length() < 4) {
                return email;
            }
            prefix = format(prefix, 2, 2) + email.substring(prefix.length());
            return prefix;
        }
    }

    public boolean isShowPhone() {
        if (_isUserPhone == null) {
            // Computed once from userType and cached, so later changes to userType do not change
            // the result.
            _isUserPhone = "3".equals(userType);
        }
        return _isUserPhone;
    }


    public String getAccountValue() {
        return isShowPhone() ? phone : email;
    }


    private String format(String prefix, int start, int end) {
        return String.format("%s******%s", prefix.substring(0, start), prefix.substring(prefix.length() - end));
    }
}
