/*
 * Describes one evidence flow within a case: its tools, variables, variable groups, evidence lists
 * and a FlowInfo carrying its status. Groups can be appended to the variable list as extra
 * variables. hasAppEvidTools keeps only supported tool types and removes the rest from toolList in
 * place. FlowInfo turns its numeric status and string flags into labels and button visibility, and
 * some of these depend on App.isFlowControl().
 */
package com.telrevex.pro.bean;

import com.telrevex.pro.App;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseFlowBean implements Unproguard, Serializable {
    public String caseFlowId;
    public String caseFlowName;
    public ArrayList<CaseFlowToolBean> toolList;
    public ArrayList<CaseVarBean> varList;
    public ArrayList<CaseVarGroupBean> groupList;
    public ArrayList<EvidBean> evidList;//历史取证（待入库）
    public ArrayList<EvidBean> waitAuditEvidList; //审核流程验证信息
    public FlowInfo flowCase;
    public boolean batchSortFlag;//流程是否支持批量生成场景排序日志， true-支持


    /**
     * 自定义分组列表记为一个变量
     * {@link #groupList} 中的 CaseVarGroupBean 记为变量
     */
    public static void groupListAddToVarList(List<CaseVarGroupBean> groupList, List<CaseVarBean> varList) {
        // Returns without changes when there are no groups.
        if (groupList == null || groupList.size() == 0) return;
        CaseVarBean last = null;
        if (varList != null && varList.size() > 0) {
            last = varList.get(varList.size() - 1);
        }
        // A list whose last entry already has a varGroupItem is left unchanged, so no groups are
        // appended after such an entry.
        if (last != null && last.varGroupItem != null) {
            return;
        }
        if (varList == null) varList = new ArrayList<>();
        for (int i = 0; i < groupList.size(); i++) {
            varList.add(CaseVarBean.initByGroup(groupList.get(i)));
        }
    }

    /**
     * 自定义分组列表记为一个变量
     * {@link #groupList} 中的 CaseVarGroupBean 记为变量
     */
    public void groupToVarList() {
        groupListAddToVarList(groupList, varList);
    }

    /**
     * 该流程下有没有电子取证工具，不支持的工具类型会从 toolList 中移除
     */
    public boolean hasAppEvidTools() {
        if (toolList == null || toolList.size() == 0) {
            return false;
        }
        // Walks backwards so that removing index i does not shift elements still to be visited.
        for (int i = toolList.size() - 1; i >= 0; i--) {
            int type = toolList.get(i).evidType;
            // Any evidType other than these nine listed values is removed. The removal is
            // permanent, so every later reader of toolList sees the pruned list.
            switch (type) {
                case 1:
                case 8:
                case 89:
                case 4:
                case 5:
                case 6:
                case 14:
                case 15:
                case 16:
                    break;
                default:
                    toolList.remove(i);
                    break;
            }
        }
        // For example, types [1, 2, 8] lose 2 and the method returns true with two tools; [2]
        // becomes empty and it returns false.
        return toolList.size() > 0;
    }

    public static class FlowInfo implements Unproguard, Serializable {
        //流程状态
        public static final int FLOW_STATE_IDLE = 0;//未开始
        public static final int FLOW_STATE_WAIT = 1;//待开始
        public static final int FLOW_STATE_FINISH = 2;//已完成
        public static final int FLOW_STATE_DOING = 3;//取证中
        public static final String KEY_PRE_STATE_FINISH = "2";//前置流程状态已完成
        public static final String KEY_PRE_STATE_NON = "-1";//无前置流程
        public String id;
        public String flowConfigId;       //data.caseFlow 0.flowConfigId
        public String flowIndex;        //data.caseFlow 0.flowIndex //当前取证流程步骤
        public String flowName;         //data.caseFlow 0.flowName
        public String canBeRelated;     //data.caseFlow 0.canBeRelated  //1可关联； 0：不可关联
        public String flowDesc;         //data.caseFlow 0.flowDesc //流程详情
        public int flowStatus;     //data.caseFlow 0.flowStatus 0未开始、1待开始、2已完成、3取证中

        private String isGenerateSceneLog;     //data.caseFlow 0.isGenerateSceneLog  //是否显示现场日志：0否1是
        //是否已生成场景日志：1是
        private String sceneLogHaveGenerate;     //data.caseFlow 0.sceneLogHaveGenerate
        /**
         * Defaults to 0 when absent from the JSON, which disables every control-based check below.
         */
        private int isNeedControl;     //流程是否需要控制，只有等于1的时候才需要处理

        public String caseId;            //data.caseFlow 0.caseId
        public String sceneInfoLogStatus;//记录是否已经生成了采证场景日志

        public String preFlowId;//前置流程id
        public String preFlowStatus;//前置流程状态 -1-无前置流程  2-完成

        /**
         * 流程状态描述
         */
        public String getFlowStatus() {
            // FLOW_STATE_WAIT has no case of its own, so it falls through with any unknown value
            // to the default label.
            switch (flowStatus) {
                case FLOW_STATE_IDLE:
                    return "未开始";
                case FLOW_STATE_FINISH:
                    return "已完成";
                case FLOW_STATE_DOING:
                    return "取证中";
                default:
                    return "待取证";
            }
        }

        /**
         * 当前流程是否已完成,这里用逻辑流程状态判断
         *
         * @return true 已完成状态
         */
        public boolean isFlowFinish() {
            return FLOW_STATE_FINISH == flowStatus;
        }

        /**
         * 当前流程是不是已经完成流程管控
         * {@link #isNeedControl}==1 && {@link #flowStatus}==FLOW_STATE_FINISH
         *
         * @return true 当前流程是需要管控和流程管控已结束
         */
        public boolean isFlowControlFinsh() {
            if (isNeedControl != 1) return false;
            return flowStatus == FLOW_STATE_FINISH;
        }

        /**
         * 是不是不需要等待前置流程了
         *
         * @return true 没有前置流程或者前置流程已完成
         */
        public boolean noNeedPreFlow() {
            // A null preFlowId counts as having no prior flow whatever preFlowStatus holds.
            // Otherwise only the finished value "2" passes; "-1" is not checked here.
            return (preFlowId == null || KEY_PRE_STATE_FINISH.equals(preFlowStatus));
        }

        public void setSceneLogHaveGenerate() {
            sceneLogHaveGenerate = "1";
        }

        public boolean showDoingButton() {
            // When flow control is on and isNeedControl is 1, exactly one of showDoingButton and
            // showFinishButton is true. In every other case both are false.
            if (!App.isFlowControl()) return false;
            if (isNeedControl != 1) return false;
            return flowStatus == FLOW_STATE_FINISH;
        }

        public boolean showFinishButton() {
            if (!App.isFlowControl()) return false;
            if (isNeedControl != 1) return false;
            return flowStatus != FLOW_STATE_FINISH;
        }

        /**
         * 控制是否显示预览《查看采证信息》
         * <p>
         * sceneLogHaveGenerate 不为 1 时显示
         *
         * @return true 显示
         */
        public boolean showPreviewSignSiteRecordBtn() {
            // Stays true until setSceneLogHaveGenerate is called or the JSON supplies "1".
            return !"1".equals(sceneLogHaveGenerate);
        }

        /**
         * 控制是否显示《查看采证信息》
         * <p>
         * isGenerateSceneLog 为 1 时显示
         *
         * @return true 显示
         */
        public boolean showSignSiteRecordBtn() {
            return "1".equals(isGenerateSceneLog);
        }
    }
}
