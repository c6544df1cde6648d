/*
 * Plain holder for a parcel's tracking code, carrier, receipt time and contact mobile, built
 * either from the code alone or from all four values.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class ExpressInfo implements Unproguard, Serializable {
    public String expressCode;
    public String expressCompany;
    public String expressReceiptTime;
    public String expressMobile;

    /**
     * Leaves the other three fields null.
     */
    public ExpressInfo(String expressCode) {
        this.expressCode = expressCode;
    }

    public ExpressInfo(String expressCode, String expressCompany, String expressReceiptTime, String expressMobile) {
        this.expressCode = expressCode;
        this.expressCompany = expressCompany;
        this.expressReceiptTime = expressReceiptTime;
        this.expressMobile = expressMobile;
    }
}
