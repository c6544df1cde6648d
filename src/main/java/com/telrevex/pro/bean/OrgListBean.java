/*
 * Groups two lists of OrgBean records that are returned together; each list is described beside
 * its field.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;

public class OrgListBean implements Unproguard {
    public ArrayList<OrgBean> allOrgList; //所有合作的公证处
    public ArrayList<OrgBean> currCityOrg; //当前城市可以签合同的公证处
}
