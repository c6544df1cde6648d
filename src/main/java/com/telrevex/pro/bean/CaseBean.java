/*
 * Holds one case record read by Gson, where several fields accept either of two JSON names. Helper
 * methods derive permissions and button visibility from the status codes listed below.
 * getCaseSchedule, getFormatTime2 and getQuickToolList each compute their result once and store it
 * back in a field, so later calls return the stored value.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;
import d.l.g.TimeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CaseBean implements Unproguard, Serializable {
    /**
     * Gson reads either "caseId" or "id" into this field and writes it back as "caseId"; the other
     * alternate names below work the same way.
     */
    @SerializedName(alternate = "id", value = "caseId")
    public String caseId;//案件ID
    public String caseNo;//案件编号
    public String caseName;//案件名称
    public String guideUrl;//案件分享链接
    public String caseDesc;//案件描述
    public String caseSchedule;//案件进度
    @SerializedName(alternate = "isCaseRelated", value = "isRelated")
    public String isRelated;//是否关联其他案件
    public String caseConfigId;// 案件类型二级id
    public String caseConfigName;// 案件类型二级名称
    public String caseConfigChargeCode;// 费用设置标识
    @SerializedName(alternate = "caseCreateTime", value = "createTime")
    private String createTime;//创建时间

    /**
     * 案件状态 1-待上门取证、2-待本所审核、3-公证完成、4-终止、5-公证染色、6-本所染色、7-审核失败
     */
    public String caseStatus;
    public String notaryPaperTemplatePath;
    public String caseStatusDesc;//案件状态描述
    public String storageUserAccount;//案件归属人账号
    @SerializedName(alternate = "caseCreatUserId", value = "storageUserId")
    public String storageUserId;//案件归属人ID
    @SerializedName(alternate = "caseCreatUserName", value = "storageUserName")
    public String storageUserName;//案件归属人名称
    public String notaryName;//公证处名称
    public String orgId;//公证处ID
    public String orgName;//公证处名称
    public String waitAudit;//待审核证据数
    public int waitAuditCount;//待审核证据数
    public int waitStorageEvidNumber;//待入库证据数
    public String caseType;// 案件类型一级id
    public String caseTypeName;// 案件类型一级名称
    public String sonUserId;//案件所属另一用户ID
    private String delEvid;//1是不能删除；0是可删除
    public String isApplyOutEvid;//1可申请；0不可申请
    public String workRemind;//工作提醒
    public ArrayList<CaseFlowBean> quickObtainCaseFlowList;//快速取证
    private ArrayList<CaseFlowToolBean> _toolList;//工作台上快速取证工具 仅 quickObtainCaseFlowList 元素中第一个含 appTools 的作用工具列表
    private boolean _isOldCase;//老版本项目模式
    private int _localEvidenceSize;// 待上传证据数

    public boolean canChangeCaseName() {
        return !isCaseFinish();
    }

    /**
     * delEvid 为 1 时不允许删除证据
     */
    public boolean canDelEvid() {
        // A null or missing delEvid permits deletion, since only "1" blocks it.
        return !"1".equals(delEvid);
    }

    /**
     * 案件进度
     */
    public String getCaseSchedule() {
        if (caseSchedule == null || caseSchedule.length() == 0 || caseSchedule.contains("/"))
            return caseSchedule;
        // Parses the value as milliseconds and replaces the field with the formatted date. The
        // result contains "/", so later calls return it at the check above without parsing again.
        return caseSchedule = TimeUtil.formatTime("yyyy/MM/dd", TimeUtil.parseMillis(caseSchedule));
    }

    /**
     * Searches the cached quick tool list, building it on the first call. Returns the first tool
     * with a matching evidType, or null when none matches.
     */
    public CaseFlowToolBean getEvidenceToolByType(int type) {
        for (CaseFlowToolBean toolBean : getQuickToolList()) {
            if (toolBean.evidType == type) {
                return toolBean;
            }
        }
        return null;
    }

    /**
     * 返回 yyyy-MM-dd 时间字符串
     */
    public String getFormatTime2() {
        if (createTime == null) return "";

        // A 10-character value is taken as an already formatted yyyy-MM-dd date. This also catches
        // the result stored by the line below on later calls.
        if (createTime.length() == 10)
            return createTime;

        // SimpleDateFormat.format accepts a Number and treats it as milliseconds; the formatted
        // text replaces createTime.
        return createTime = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(Double.valueOf(TimeUtil.parseNumber(createTime)));
    }

    public String getLocalEvidenceSize() {
        return String.valueOf(_localEvidenceSize);
    }

    /**
     * 获取工作台上快速取证工具
     * 仅 quickObtainCaseFlowList 元素中第一个含 appTools 的作用工具列表
     */
    public ArrayList<CaseFlowToolBean> getQuickToolList() {
        // Cached after the first call, even when empty. Later changes to quickObtainCaseFlowList
        // or caseConfigId are not reflected.
        if (_toolList != null)
            return _toolList;
        _toolList = new ArrayList<>();
        if (!hasCaseFlow())
            return _toolList;
        if (quickObtainCaseFlowList == null || quickObtainCaseFlowList.size() == 0)
            return _toolList;
        for (CaseFlowBean flowBean : quickObtainCaseFlowList) {
            // hasAppEvidTools also removes unsupported tool types from flowBean.toolList, so this
            // check changes the flow's list.
            if (flowBean.toolList == null || !flowBean.hasAppEvidTools())
                continue;
            for (CaseFlowToolBean tool : flowBean.toolList) {
                // Stamps each tool object in place with the case and flow it belongs to, so the
                // flow's own list sees these values too.
                tool.caseId = caseId;
                tool.caseFlowId = flowBean.caseFlowId;
                tool.caseFlowName = flowBean.caseFlowName;
                _toolList.add(tool);
            }
            // Only the first flow with supported tools contributes; later flows are ignored.
            break;
        }
        return _toolList;
    }

    public String getReviewEvidenceSize() {
        return String.valueOf(waitAudit);
    }

    /**
     * 有无关联流程
     */
    public boolean hasCaseFlow() {
        return caseConfigId != null && caseConfigId.length() > 0;
    }

    public boolean hasWaitReviewEvid() {
        // True when waitAudit is set and is not "0".
        return !TextUtils.isEmpty(waitAudit) && !"0".equals(waitAudit);
    }

    /**
     * 是否已经完成，就是取证工作已经结束，不允许再操作证据数据以及提交报告等
     */
    public boolean isCaseFinish() {
        return isCaseFinish(caseStatus);
    }

    public boolean isNoAuthority() {
        if (isCaseFinish()) return true;
        // When the case is not finished, the result is true only if sonUserId is set, a user is
        // logged in, and that user is the case's storage user.
        if (TextUtils.isEmpty(sonUserId)) return false;
        if (App.getCurrentUser() == null) return false;
        return TextUtils.equals(App.getCurrentUser().userId, storageUserId);
    }

    public boolean isOldCase() {
        return TextUtils.isEmpty(caseType) || TextUtils.isEmpty(caseConfigId) || _isOldCase;
    }

    public boolean isRelatedToOtherCase() {
        return "1".equals(isRelated);
    }

    public void setIsOldCase() {
        _isOldCase = true;
    }

    public void setLocalEvidenceSize(int localEvidenceSize) {
        this._localEvidenceSize = localEvidenceSize;
    }

    public boolean showApply() {
        // Statuses 1, 4, 5 and 7 are waiting for on-site evidence, terminated, notary dyeing and
        // review failed.
        return "1".equals(caseStatus) || "4".equals(caseStatus) || "7".equals(caseStatus) || "5".equals(caseStatus);
    }

    public static boolean isCaseFinish(String status) {
        // Static, so a bare status string can be tested; 3 is notary complete and 4 is terminated.
        return "4".equals(status) || "3".equals(status);
    }
}
