/*
 * Carries the stream push address and id, along with server time and recording-time values.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

public class PushUrlBean implements Unproguard {

    public long serverTime;
    public int allowRecordTime;
    public String pushUrl, streamId;
    public int positionTime;
}
