/*
 * Holds one valet order as plain fields: who placed and handles it, its product and business type,
 * its status, the linked case, extra named variables and attached files.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.List;

public class ValetObtainOrderBean implements Unproguard {

    /**
     * 下单人
     */
    public String orderName;
    /**
     * 客户名称
     */
    public String customerName;
    /**
     * 所属机构
     */
    public String orgName;
    /**
     * 所属机构id
     */
    public String appointUserId;
    /**
     * 接口人
     */
    public String interfaceUserName;
    /**
     * 订单备注
     */
    public String orderNotes;

    public String remark;

    /**
     * 订单编号
     */
    public String orderNum;
    /**
     * 订单id
     */
    public long id;

    /**
     * appointOrgs lists several organisations, while appointUserId, appointUserName and
     * appointUserAccount describe one appointed user.
     */
    public List<AppointOrg> appointOrgs;
    public String refuseReason;
    public String appointUserName;
    public String appointUserAccount;

    /**
     * 类型名称
     */
    public String businessTypeName;
    /**
     * 类型编码
     */
    public String businessType;
    public String productName;
    /**
     * 业务产品id
     */
    public long productId;
    /**
     * AUDITING：待审核
     * FOR_RECEIVED：待领取
     * RECEIVED：已领取--待生成
     * COMPLETED：已完成
     * BACKOUT：已回退
     * RETURNED：已退单
     * DISAPPROVALS：不同意
     * IN_HAND：进行中，待出证
     * PER_SIGN:部分签署
     * SIGNING:签章中
     * HAND_OVER:待交付
     * TO_CONFIRM:待确认
     * PRINTED:已出证
     * VOIDED:已作废
     */
    public String orderStatusName;
    /**
     * orderStatus holds a numeric code and orderStatusName the text status; they are stored
     * separately and nothing here keeps them in step.
     */
    public int orderStatus;
    public String createTime;
    public String certificateAgent;

    public String caseConfigName;
    public int serviceType;
    public String serviceTypeCn;
    public String orderRelationCaseNum;

    /**
     * Each entry is a code, a value and a display name for one piece of order-specific data.
     */
    public List<ValetObtainOrderVarVO> valetObtainOrderVars;
    private List<OrderFile> orderFiles;

    public List<OrderFile> getOrderFiles() {
        // Returns the stored list itself, so changes made through it alter this order's files.
        return this.orderFiles;
    }

    public void setOrderFiles(List<OrderFile> orderFiles) {
        this.orderFiles = orderFiles;
    }

    public static class ValetObtainOrderVarVO implements Unproguard {
        public String varCode;
        public String varValue;
        public String varName;
    }

    /**
     * One organisation the order is assigned to, given by name and id.
     */
    public static class AppointOrg implements Unproguard {
        public String orgName;
        public String orgId;
    }

    public static class OrderFile implements Unproguard {

        public long id;

        /**
         * fileLength defaults to 0 when unset; path, URL and thumbnail are kept as separate
         * strings.
         */
        public long fileLength;
        public String fileName;
        public String filePath;
        public String fileThumbnail;
        public String fileUrl;
        public String createTime;
    }
}
