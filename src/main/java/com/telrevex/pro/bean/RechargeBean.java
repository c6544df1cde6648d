/*
 * Holds one recharge option and whether it is currently selected.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import d.l.g.DataUtils;

/**
 * 说明：充值 实体
 */
public class RechargeBean implements Unproguard {

    public String itemCode, itemRealCode, everyMoney, everyVmCurrency, givenVm;
    /**
     * -1 means not yet computed. isFavorable sets it once from givenVm, true when givenVm parses
     * to more than 0, and later changes to givenVm are not picked up.
     */
    private int hasFavorable = -1;

    public boolean isFavorable() {
        if (hasFavorable == -1) {
            hasFavorable = DataUtils.toDouble(givenVm) > 0 ? 1 : 0;
        }
        return hasFavorable == 1;
    }

    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
