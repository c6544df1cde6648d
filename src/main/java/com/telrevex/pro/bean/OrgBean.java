package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

/**
 * Serializable so it can be passed as a whole, for example inside an Intent or Bundle; it holds
 * only the org id.
 */
public class OrgBean implements Serializable ,Unproguard {

    public String orgId;
}
