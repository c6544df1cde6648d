/*
 * Carries one edited case variable value together with the operator, its group and whether the
 * handling changed. The constructor fills those five fields, and the others stay null until
 * assigned.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;

public class CaseVarEditBean implements Unproguard{

    /**
     * 变量值的id
     */
    public String caseVarId;

    /**
     * 变量值
     */
    public String varValue;

    /**
     * 操作者
     */
    public String userId;
    /**
     * 分组
     */
    public String group;
    /**
     * 经办是否有变化
     */
    public boolean modify;
    public String varGroupConfigId;
    // 签收时间
    public String receiptTime;
    public String company;
    public String mobile;

    public ArrayList<ExtraFileBean> fileList;

    public CaseVarEditBean(String caseVarId,String varValue,String userId,boolean modify,String group){
        this.caseVarId=caseVarId;
        this.varValue=varValue;
        this.userId=userId;
        this.modify=modify;
        this.group=group;
    }
}
