/*
 * Describes one evidence tool in a flow. CaseBean.getQuickToolList fills in caseId and the flow
 * fields, and evidType decides whether CaseFlowBean.hasAppEvidTools keeps the tool.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaseFlowToolBean implements Unproguard, Serializable {
    @SerializedName(alternate = "toolId", value = "id")
    public String id;
    public String toolName;
    public String toolIdx;
    public String caseId;
    public String caseFlowId;
    public String caseFlowName;
    public int evidType;

    public CaseFlowToolBean(int evidType) {
        this.evidType = evidType;
    }
}
