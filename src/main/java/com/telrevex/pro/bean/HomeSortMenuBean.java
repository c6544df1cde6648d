/*
 * Models one home menu node parsed from JSON. component, path, redirect and meta describe the
 * node, children holds its sub-entries, and statisticsList holds title/value pairs. The string
 * constants identify menu entries, and itemType selects either an icon-and-text layout
 * (TYPE_RECYCLER) or a text-and-statistics layout (TYPE_STATICS).
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.List;

public class HomeSortMenuBean implements Unproguard {

    /**
     * Several values differ from their constant names; for example, BUSINESS_EVIDENCE_CASE is
     * "EVIDENCE_CASE" and BUSINESS_ORDER_CENTER is "ORDER_CENTER". Any comparison must use the
     * value, not the name.
     */
    public static final String BUSINESS_EVIDENCE_CASE = "EVIDENCE_CASE";//证据（案件）
    public static final String V20_APPROVAL= "V20_APPROVAL";//工单审核（案件审核）
    public static final String BUSINESS_GENERAL_ACCETANCE = "BUSINESS_GENERAL_ACCETANCE";//回单托管验收
    public static final String TOOL = "TOOL";//工具
    public static final String TOOL_OCR_ID_CARD = "TOOL_OCR_ID_CARD";//身份证识别
    public static final String TOOL_OCR_DRIVER_LICENSE = "TOOL_OCR_DRIVER_LICENSE";//驾驶证识别
    public static final String TOOL_OCR_PASSPORT= "TOOL_OCR_PASSPORT";//护照识别
    public static final String TOOL_OCR_HOME_RETURN= "TOOL_OCR_HOME_RETURN";//回乡证识别
    public static final String TOOL_OCR_BANK_CARD= "TOOL_OCR_BANK_CARD";//银行卡识别
    public static final String TOOL_OCR_RECORD_LIST= "TOOL_OCR_RECORD_LIST";//识别记录
    public static final String V20_NOTARY_ACCEPT = "V20_NOTARY_ACCEPT";//公证受理（预约公证受理）
    public static final String V20_NOTARY_QUERY = "V20_NOTARY_QUERY";//公证查询（公证进度查询）
    public static final String V20_NOTARY_ADD = "V20_NOTARY_ADD";//公证添加（服务协议）
    public static final String V20_SPECIAL_APPROVAL = "V20_SPECIAL_APPROVAL";//特批公证
    public static final String BUSINESS_PRE_CA_ORDER = "PRE_CA_ORDER";//人脸授权（预约人脸授权）
    public static final String TOOL_ADDRESS_BOOK = "TOOL_ADDRESS_BOOK";//当事人通讯录
    public static final String TOOL_INTERVIEWEE_LIST = "TOOL_INTERVIEWEE_LIST";//受访人管理
    public static final String BUSSINESS = "BUSSINESS";//业务
    public static final String BUSINESS_ORDER_CENTER = "ORDER_CENTER";//工单中心
    public static final String BUSINESS_VIDEO_EXAMINE = "VIDEO_EXAMINE";//视听审核
    public static final String APPROVAL = "APPROVAL";//审批
    public static final String APPROVAL_NOT_HANDLED = "APPROVAL_NOT_HANDLED";//审批（未处理）
    public static final String APPROVAL_DIRECTOR = "APPROVAL_DIRECTOR";//审批抄送（抄送本人）
    public static final String APPROVAL_REFUND = "APPROVAL_REFUND";//用印流程（完结订单申请）
    public static final String APPROVAL_REDUCTION = "APPROVAL_REDUCTION";//办案流程（办案流程）
    public static final String APPROVAL_STOP = "APPROVAL_STOP";//审批（意外终止申请）


    public String component;
    public String name;
    public MetaDTO meta;
    public String redirect;
    public String path;
    public Boolean alwaysShow;
    public List<ChildrenDTO> children;
    public String id;
    /**
     * Starts at TYPE_RECYCLER (0) unless set to another value; the two type constants are declared
     * just below.
     */
    public int itemType = TYPE_RECYCLER;
    public List<StatisticsMeta> statisticsList;

    public static final int TYPE_RECYCLER = 0;//图标+文字
    public static final int TYPE_STATICS = 1;//文字+统计

    public static class MetaDTO implements Unproguard {
        public String title;
        public String icon;
        public Boolean noCache;

    }

    /**
     * Child entry with its own nested MetaDTO type, separate from the outer MetaDTO even though
     * the fields match. iconPath exists only on children.
     */
    public static class ChildrenDTO implements Unproguard {
        public String component;
        public String name;
        public MetaDTO meta;
        public String path;
        public String id;
        public String iconPath;

        public static class MetaDTO implements Unproguard {
            public String title;
            public String icon;
            public Boolean noCache;
        }
    }

    /**
     * Both the title and the value are kept as strings, so numeric statistics are not parsed into
     * numbers here.
     */
    public static class StatisticsMeta implements Unproguard{
        public String statisticsTitle;
        public String statisticsValue;
    }
}
