/*
 * Minimal notary record carrying an id, a login name and a display name.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class NotaryBean implements Unproguard {
    public String id;
    public String loginName;
    public String name;

}
