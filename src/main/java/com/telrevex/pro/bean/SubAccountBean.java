/*
 * Holds one sub-account's identity, contact details, points and state code, maps that code to an
 * icon, and supplies a comparator that orders accounts by the same code.
 */
package com.telrevex.pro.bean;

import com.telrevex.pro.R;
import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.Comparator;

public class SubAccountBean implements Serializable, Unproguard {

    @SerializedName(value = "sonUserId", alternate = "userId")
    public String sonUserId;
    public String accountName;
    /**
     * 0:正常（启用）,1:禁用(冻结),2:未激活
     */
    public int isDisable;
    public long points;
    public String auditState;
    public String contact;
    public String contactPhone;
    public String delEvid;


    /**
     * True unless delEvid is exactly "1", so a null or any other value allows deletion.
     */
    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    /**
     * Code 3 gets the disabled icon, while code 2 and any unlisted code fall to the default
     * inactive icon.
     */
    public int getAccountState() {
        switch (isDisable) {
            case 0:
                return R.mipmap.sub_account_enable;
            case 1:
                return R.mipmap.sub_account_freeze;
            case 3:
                // 禁用
                return R.mipmap.sub_account_disable;
            default:
                return R.mipmap.sub_account_inactive;
        }
    }

    /**
     * Only code 0 counts as activated; codes 1, 2 and 3 do not.
     */
    public boolean isActivated() {
        return isDisable == 0;
    }

    public static class SubAccountComparator implements Comparator<SubAccountBean>, Serializable {

        @Override
        public int compare(SubAccountBean lhs, SubAccountBean rhs) {
            return Integer.compare(
                    //按账号状态排序
                    getRank(lhs.isDisable),
                    getRank(rhs.isDisable));
        }

        /**
         * Sorts code 2 first, then 0, 1 and 3, with any other code last; for example, codes [1, 2,
         * 0] sort to [2, 0, 1].
         */
        private int getRank(int isDisable) {
            int finalRank;
            switch (isDisable) {
                case 0:
                    finalRank = 2;
                    break;
                case 1:
                    finalRank = 3;
                    break;
                case 2:
                    finalRank = 1;
                    break;
                case 3:
                    finalRank = 4;
                    break;
                default:
                    finalRank = 5;
                    break;
            }
            return finalRank;
        }

        @Override
        public boolean equals(Object object) {
            // Two comparators are equal only when they are the same instance.
            return this == object;
        }
    }
}
