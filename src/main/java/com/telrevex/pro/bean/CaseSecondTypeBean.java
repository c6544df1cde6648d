/*
 * Describes a second-level case type with its charge code, status and first-level id.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class CaseSecondTypeBean implements Unproguard {
    public String caseConfigId;//案件二级ID
    public String caseConfigName;//案件二级名称
    public String caseConfigChargeCode;//费用标识
    public String caseConfigStatus;//案件状态
    public String caseType;//案件一级ID

    /**
     * Sets only the id, name and charge code; caseConfigStatus and caseType stay null until
     * assigned.
     */
    public CaseSecondTypeBean(String caseConfigId, String caseConfigName, String caseConfigChargeCode) {
        this.caseConfigId = caseConfigId;
        this.caseConfigName = caseConfigName;
        this.caseConfigChargeCode = caseConfigChargeCode;
    }
}
