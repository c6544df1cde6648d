/*
 * A bill row for display, built from server fields. It turns the type code into a label, adds a
 * sign to the amount, and joins the non-empty fields into a multi-line detail text.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.zenvatro.table.Unproguard;

/**
 * 账单记录
 */
public class BillBean implements Unproguard {

    /** 订单类型：1 充值，2 消费，3 赠送，4 退款 */
    public int orderType;
    /** 服务器给出的类型名称，优先显示 */
    public String orderTypeName;
    public String orderNo;
    public String createTime;
    /** 金额（元） */
    public String money;
    /** 虚拟币数量 */
    public String vmCurrency;
    /** 支付方式名称，例如 支付宝、微信 */
    public String payType;
    public String remark;

    public String itemOrderType() {
        // A non-empty name from the server always wins over the local mapping of orderType.
        if (!TextUtils.isEmpty(orderTypeName)) {
            return orderTypeName;
        }
        switch (orderType) {
            case 1:
                return "充值";
            case 2:
                return "消费";
            case 3:
                return "赠送";
            case 4:
                return "退款";
            default:
                return "其他";
        }
    }

    public String itemTime() {
        return createTime == null ? "" : createTime;
    }

    /**
     * 收入（充值、赠送、退款）带 +，支出带 -
     */
    public String itemPay() {
        // The amount comes from money first, then vmCurrency, then "0". For example, orderType 2
        // with money "10.00" gives "-10.00", while money "-5" is returned as it is, because an
        // existing sign is kept.
        String amount = !TextUtils.isEmpty(money) ? money : (vmCurrency == null ? "0" : vmCurrency);
        if (amount.startsWith("-") || amount.startsWith("+")) {
            return amount;
        }
        // Only orderType 2 is treated as spending; every other type, unknown ones included, gets a
        // plus sign.
        return (orderType == 2 ? "-" : "+") + amount;
    }

    public String getBillDetail() {
        StringBuilder sb = new StringBuilder();
        // Labels whose value is null or empty are left out, so the text has as many lines as there
        // are filled fields.
        append(sb, "订单编号", orderNo);
        append(sb, "交易类型", itemOrderType());
        append(sb, "交易时间", createTime);
        append(sb, "金额", money);
        append(sb, "虚拟币", vmCurrency);
        append(sb, "支付方式", payType);
        append(sb, "备注", remark);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String label, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // A newline goes only between entries, so the text never starts or ends with one.
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(label).append('：').append(value);
    }
}
