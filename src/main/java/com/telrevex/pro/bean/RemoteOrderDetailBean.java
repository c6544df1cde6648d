/*
 * Holds the detail of a notarisation order, read by Gson from two response shapes through the
 * alternate keys. Its lists carry subject entries and trustee entries. The status helpers take a
 * flag that chooses which set of statuses applies, and the PDF helper derives a local file name
 * from documentPath.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RemoteOrderDetailBean implements Unproguard {

    /**
     * notaryNum : 0
     * orderStatus : 3
     * paperTitle : 1
     * orderNo : 1
     * documentPath : 01/2020/04/07/1/1/1586237819337_测试公证事项.pdf
     * abortReason : 0
     * productName : 1
     * orderStatusName : 待见证
     * productNo : 1
     * certificateTime : 1585574400000
     * orderCreateTime : 1585554828000
     * notaryItem : 测试公证事项
     */

    public int orderStatus;
    @SerializedName(value = "notaryNum", alternate = "completeNotarialNum")
    public String notaryNum;
    @SerializedName(value = "orderNo", alternate = "orderNum")
    public String orderNo;
    @SerializedName(value = "documentPath", alternate = "path")
    public String documentPath;
    @SerializedName(value = "abortReason", alternate = "rejectReason")
    public String abortReason;
    public String productName;
    public String orderStatusName;
    public String productNo;
    @SerializedName(value = "certificateTime", alternate = "acceptTime")
    public String certificateTime;
    @SerializedName(value = "orderCreateTime", alternate = "createTime")
    public String orderCreateTime; //可以是long时间string,也可以为时间如："2021/02/03 17:18:42"
    @SerializedName(value = "notaryItem", alternate = "notaryItemName")
    public String notaryItem;
    @SerializedName(value = "paperTitle", alternate = "paperName")
    public String paperTitle;
    @SerializedName(value = "notaryPaperInfos", alternate = "orderPersonDTOList")
    public List<NotaryPaper> notaryPaperInfos; //公证事项
    @SerializedName(value = "orderTrusteeInfoList", alternate = "orderTrusteeInfoDTOList")
    public List<OrderTrustee> orderTrusteeInfoList; //委托人

    /**
     * One subject entry; its subjectType decides whether it counts as a person-type subject.
     */
    static public class NotaryPaper implements Unproguard {
        public int subjectType; //1产品信息  2事由 3法人 8自然人 9合伙人 10定制 12自定义
        public String subjectContactName;
        public String subjectAuth;
        public String subjectIdCard;
        public String subjectLegalPersonMobile;
        public String subjectUniqueCode;

        /**
         * Counts types 3, 8, 9 and 12 as person-type; types 1, 2 and 10 do not.
         */
        public boolean isPerson() {
            return subjectType == 3 || subjectType == 12 || subjectType == 8 || subjectType == 9;
        }
    }

    static public class OrderTrustee implements Unproguard {
        public String name;
        public String cardTypeName;
        public String cardType;
        public String idCard;
        public String address;
        public String company;
        public String relation;
    }

    /**
     * With remote true, only statuses 6 and 7 end the order; otherwise the set widens to 4, 6, 7,
     * 9, 62, 71 and 91. Status 4, for example, is terminal only when remote is false.
     */
    public boolean isTerminalStatus(boolean remote) {
        if (remote) {
            return orderStatus == 6 || orderStatus == 7;
        } else {
            return orderStatus == 4 || orderStatus == 9 || orderStatus == 62 || orderStatus == 71
                    || orderStatus == 91
                    || orderStatus == 6 || orderStatus == 7;
        }
    }

    /**
     * 1 已接列表
     * 4 已封存
     * 5 待见证
     * 6 已发证
     * 7 已完成
     * 8流程生命周期-取消-已退款    前台  已退款
     * 9流程生命周期-取消-已入账    前台  已取消  音视频保留
     * 60生命周期-暂停-待支付
     * 61生命周期-暂停-未支付
     * 62生命周期-超期-已退款
     * 69生命周期-超期-已入账
     */
    public static boolean cannotChangedOpinion(int status, boolean isMyRemote) {
        // For the caller's own remote orders, the opinion is locked at statuses 5, 6 and 7;
        // otherwise it is also locked at 4, 9, 62, 71 and 91. Status 1, for example, stays
        // editable in both cases.
        if (isMyRemote) {
            return status == 5 || status == 6 || status == 7;
        } else {
            return status == 4 || status == 5 || status == 6 || status == 7
                    || status == 9 || status == 62 || status == 71 || status == 91;
        }
    }

    /**
     * Takes the text from after the last slash through the end of the last .pdf, so a path
     * a/b/file.pdf yields file.pdf. A null or empty path, or one missing a slash or .pdf, falls
     * back to the current time in milliseconds plus .pdf, which differs from call to call.
     */
    public String getPdfDocumentFileName() {
        //  01/2020/06/02/112065/112232/1591089675001_9787568030777(1).pdf
        if (documentPath != null && documentPath.length() > 0) {
            String PDF = ".pdf";
            String split = "/";
            int start = documentPath.lastIndexOf(split);
            int end = documentPath.lastIndexOf(PDF);
            if (start > -1 && end > -1) {
                return documentPath.substring(start + 1, end + PDF.length());
            }
        }
        return System.currentTimeMillis() + ".pdf";
    }

}
