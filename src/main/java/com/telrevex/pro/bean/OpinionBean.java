/*
 * Holds one check or investigation opinion form. Every yes/no question field starts with a preset
 * answer (是, 否 or 无), so a new instance already has a full default answer set. It implements
 * Serializable, so the whole form can go through Java serialization.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class OpinionBean implements Unproguard, Serializable {
    public long id;
    public String subjectName;
    public String checkContent = "否";
    public String checkReal = "是";
    public String checkDocument = "否";
    public String other = "";
    public String olOrderNo;  //父订单编号
    public String checkPersonKnown = "是"; //关系人是否认识
    public String checkNotaryDocument = "否"; //是否涉及假冒公文书证
    public String checkWithdraw = "否"; //关系人是否有反悔意思
    public String checkMaterial = "否"; //是否编造事实或材料提供虚假证明材料
    public String checkPaper = "否"; //是否涉及证明材料或文书的明知故纵
    public String checkSign = "无"; //是否虚报招考信息，或个人联系签名
    public String olOrderId;

    public String testifyOrderId;
    public String subjectContactName;
    public String subjectContactMobile;
    public String notaryItem;

    public String productName;
    public String testifyOrderNum;

    public String userId;
    public int type; //0 表示查办,其他表示核查
    public OpinionBean() {
    }

    /**
     * Sets only subjectName; every other field keeps its default.
     */
    public OpinionBean(String subject) {
        subjectName = subject;
    }
}
