/*
 * Holds one remote order row and turns its codes and times into display text.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

import d.l.g.DataUtils;

public class RemoteOrderBean implements Unproguard {

    public String orderNo, orderCreateTime, dangShiRen, notaryPerson, businessType, notaryItem, orderCreateUser, orderStatusName, certificateTime;
    public int orderStatus;
    public int orderPayStatus; //0 未支付 1=已支付

    /**
     * Null gives an empty string. Non-empty text made only of digits is parsed as milliseconds,
     * and Long.parseLong throws NumberFormatException if the value exceeds the long range. Any
     * other text passes through unchanged.
     */
    private String getTime(String _time) {
        if (_time == null) {
            return "";
        }
        if (_time.length() > 0 && TextUtils.isDigitsOnly(_time)) {
            long time = Long.parseLong(_time);
            return DataUtils.formatTime("yyyy/MM/dd HH:mm:ss", time);
        }
        return _time;
    }

    /**
     * Code 01 maps to 现结 and 02 to 协议; anything else, null included, maps to 未知.
     */
    public String getBusinessType() {
        return "01".equals(businessType) ? "现结" : "02".equals(businessType) ? "协议" : "未知";
    }

    public String getOrderCreateTime() {
        return getTime(orderCreateTime);
    }

    public String getOrderPayName() {
        return orderPayStatus == 0 ? "未支付" : orderPayStatus == 1 ? "已支付" : "未知";
    }
}
