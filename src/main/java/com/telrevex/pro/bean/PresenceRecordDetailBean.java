/*
 * Holds an on-site record's sign time and three lists of DemolitionPersonBean entries, one of them
 * declared as an ArrayList.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PresenceRecordDetailBean implements Unproguard, Serializable {
    public String signTime;
    public List<DemolitionPersonBean> sceneInfoList;
    public ArrayList<DemolitionPersonBean> detailSignStatusList;
    public List<DemolitionPersonBean> participantList;
}
