/*
 * Holds a case's flows, its custom variables and their groups, and several flags. The three string
 * flags are read as booleans: each is true only for the exact string "1", and null or any other
 * value gives false.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;

public class CaseAllVarBean implements Unproguard {
    public ArrayList<CaseFlowBean> flowList;//流程列表
    public ArrayList<CaseVarGroupBean> tyGroupList;//自定义变量参数分组列表
    public ArrayList<CaseVarBean> tyList;//自定义变量参数列表
    public String terminationCanApply;//终止申请
    public String verifyCanApply;//公证染色申请
    public String showFinish;//显示公证完成按钮
    public boolean isValetObtainOrderCase;   //是否是管家取证自主下单案件， true：管家取证自主下单
    public boolean batchSortFlag;   //流程是否支持批量生成场景排序日志， true：支持

    public boolean showFinish() {
        return "1".equals(showFinish);
    }

    public boolean terminationCanApply() {
        return "1".equals(terminationCanApply);
    }

    public boolean verifyCanApply() {
        return "1".equals(verifyCanApply);
    }
}
