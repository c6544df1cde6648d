/*
 * Holds one notary check order row; orderStatus and payStatus are numeric codes, and
 * orderStatusName and payStatusName carry their display text.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class NotaryCheckBean implements Unproguard {
    public long id;
    public int orderStatus;              //0.未报价，1.已报价，2.未付款、3.已付款、4.已取消、5.已完成
    public int payStatus;
    public String orderStatusName;
    public String payStatusName;
    public String orderNum;
    public String hostNotaryId;
    public String hostNotaryName;
    public String notaryId;
    public String notaryName;
    public String notaryItemName;
    public String notarialNum;
    public String createTime;
    public String userName;

}
