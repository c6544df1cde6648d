/*
 * Holds a case configuration with its list of orders. Each Order keeps some server flags private
 * and exposes them through boolean helpers. It stores the expiry as received but hands callers the
 * end of that day.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderConfigBean implements Unproguard {
    public String caseType;
    public String caseConfigName;
    public String orgName;
    public List<Order> orders;

    static public class Order implements Unproguard {
        public String orderName;
        private int isNeedOutSide; //要不要填外调时间, 地点
        public String outsideDate; //时间是一个Long的string
        public String outsideArea;
        public String paperNumber;
        private int orderStatus;
        public String expireDate; //有效期，字符形式的UTC时间
        /**
         * Raw expiry in milliseconds; it is read through expireDateLong() and changed through
         * updateExpireDate(), which undo each other.
         */
        private long expireDateLong;

        public String createTime;
        public String orgName;
        public String notaryName;

        public String orderType;
        public String orderTypeDesc;
        public String orderStatusDesc;
        public String orderNum;
        @SerializedName(value = "orderId", alternate = "id")
        public long orderId;
        public String caseConfigName;

        public String categoryName; //还款类型
        private int isNeedShowCategory;
        public String rightsName;
        public String testifyApplyName;
        public String testifyApplyCardNo;
        public String testifyNotaryName;
        public String testifyComment;
        public String serviceTypeName; //还款方式
        public String preserveContent;
        public String preserveNote;
        public String caseTypeName;

        public String receiveMode;
        public String receiveTypeDesc;

        @SerializedName(value = "operatorName", alternate = "operator")
        public String operator;
        public String operatorPhone;
        public String operatorCardNo;

        public String outsideContact;
        public String outsideContactPhone;

        /**
         * Adds 86,399,000 ms (23 h 59 min 59 s), so a stored value of 0 comes back as 86399000 and
         * the expiry covers its whole final day.
         */
        public long expireDateLong() {
            //加上 23:59:59
            return expireDateLong + 86399000L;
        }

        /**
         * Subtracts the same offset, so passing in a value just read from expireDateLong()
         * restores the stored field exactly.
         */
        public void updateExpireDate(long ex){
            expireDateLong = ex - 86399000L;
        }

        /**
         * Never returns null. A name longer than 15 characters is cut to 15 plus an ellipsis, so a
         * 20-character name becomes 18 characters.
         */
        public String getOrderName() {
            if (orderName == null) {
                return "";
            } else {
                return orderName.length() <= 15 ? orderName : orderName.substring(0, 15) + "...";
            }
        }

        public boolean isNeedOutSide(){
            return isNeedOutSide == 1;
        }

        public boolean isNeedShowCategory(){
            return isNeedShowCategory == 1;
        }

        /**
         * Status 2 is the accepted state, which receiveOrder sets locally together with its
         * description text.
         */
        public boolean isRecevie() {
            return orderStatus == 2;
        }

        public void receiveOrder() {
            orderStatus = 2;
            orderStatusDesc = "已接受";
        }
    }

}
