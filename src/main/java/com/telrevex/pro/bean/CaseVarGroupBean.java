/*
 * Two-level container: a named collection whose GroupBean entries each hold an id, a name and
 * their own list of CaseVarValueBean values.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.ArrayList;

public class CaseVarGroupBean implements Unproguard, Serializable{

    public String groupName;

    public ArrayList<GroupBean> list;

    public static class GroupBean implements Unproguard, Serializable{

        public String groupId;
        public String groupName;

        public ArrayList<CaseVarValueBean> list;

    }

}
