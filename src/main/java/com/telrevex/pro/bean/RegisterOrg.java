/*
 * Carries registration input across steps. One constructor takes the full account data with an
 * invite code, the other takes only the basic login fields plus a flag. setRegisterOrgInfo adds
 * the organisation details afterwards.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class RegisterOrg implements Serializable, Unproguard {

    public String accountName, password, email, notaryName, notaryId, invitedCode;
    public boolean isCompany;

    //注册的时候的邀请码
    public RegisterOrg(String accountName, String password, String email,
                       String notaryName, String notaryId, boolean isCompany, String invitedCode) {
        this.accountName = accountName;
        this.password = password;
        this.email = email;
        this.notaryName = notaryName;
        this.notaryId = notaryId;
        this.isCompany = isCompany;
        this.invitedCode = invitedCode;
    }

    /**
     * Maps the company flag to the business type code: "1" for a company, "2" otherwise.
     */
    public String getBusinessType() {
        return isCompany ? "1" : "2";
    }

    /**
     * 保存注册所需的基本信息
     */
    public RegisterOrg(String accountName, String password, boolean isCompany, boolean isOrgPerfectInfo) {
        // With this constructor, email, notaryName, notaryId and invitedCode stay null.
        this.accountName = accountName;
        this.password = password;
        this.isCompany = isCompany;
        this.isOrgPerfectInfo = isOrgPerfectInfo;
    }

    public boolean isOrgPerfectInfo;

    public String businessNum, unitName, contactName, contactPhone, mobileCode, emailCode, recommendCode;

    /**
     * Fills the organisation and verification-code fields in one call, after either constructor.
     */
    public void setRegisterOrgInfo(String businessNum, String unitName, String contactName,
                                   String contactPhone, String mobileCode, String emailCode) {
        this.businessNum = businessNum;
        this.unitName = unitName;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.mobileCode = mobileCode;
        this.emailCode = emailCode;
    }
}
