/*
 * Holds a signing batch's codes, its current status and its time-stamped record entries.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;

public class SignDetailBean implements Unproguard {
    public String uniqueCode;

    /**
     * 签章ix
     */
    public String outerCode;

    /**
     * 批次id
     */
    public String innerCode;
    /**
     * 当前状态
     */
    public String status;

    public ArrayList<SignRecord> recordList;

    /**
     * Non-static inner class, so each SignRecord instance belongs to an enclosing SignDetailBean
     * instance.
     */
    public class SignRecord implements Unproguard {
        public String datetime;
        public String content;
    }
}
