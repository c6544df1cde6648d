/*
 * Carries record, group, file and case identifiers plus an encrypted value that getKey decrypts on
 * first request and caches.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import lib.core.util.Codec;

import app.lib.util.CryptoUtils;
import common.util.TimeUtils;

import java.io.Serializable;

public class SecretKeyBean implements Unproguard, Serializable {
    private String timeStr;
    private String abcdefg;
    public String liveRecordDir;
    public String groupId;
    public String groupName;
    public String fileId;
    public String fileName;
    public String positionTime;
    public String caseId;
    private String key;
    private long time;

    public String getKey() {
        if (key == null) {
            // Builds the key by hex-encoding timeStr, keeping characters 6 to 25, and hex-encoding
            // those 20 characters again; substring throws if the first encoding is shorter than 26
            // characters, and a null result is retried on every call.
            key = CryptoUtils.decrypt(Codec.Hex.encode(Codec.Hex.encode(timeStr).substring(6, 26)), abcdefg);
        }
        return key;
    }

    public long getStartTime() {
        return TimeUtils.normalize(time);
    }
}
