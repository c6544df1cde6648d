/*
 * Holds a case name and its sign-log flows, each with two counters and the people listed under it.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;
import java.util.List;

public class SiteRecordBean implements Unproguard {

    public List<SignLog> logSignLogCaseFlowVos;

    public String caseName;

    public static class SignLog implements Unproguard {
        public String flowName;
        public String name;
        public String flowId;
        /**
         * count and allCount default to 0 when unset.
         */
        public int count;
        public int allCount;

        public ArrayList<DemolitionPersonBean> signLogSignVoList;
    }
}
