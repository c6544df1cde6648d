/*
 * Only a namespace for Phone: the private constructor stops it from being created.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

/**
 * 绑定的本机（主叫）号码
 */
public class CallingNumber implements Unproguard {

    private CallingNumber() {
    }

    public static class Phone implements Unproguard {
        public String phone;
        /** 是否为当前使用的本机号码 */
        public boolean isMain;
    }
}
