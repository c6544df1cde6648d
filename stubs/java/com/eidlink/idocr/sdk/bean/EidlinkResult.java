// Stand-in for the eidlink ID-card reader SDK: a successful card read, known by its request id.
package com.eidlink.idocr.sdk.bean;

public class EidlinkResult {
    public String reqId;

    @Override
    public String toString() {
        return "EidlinkResult{reqId='" + reqId + "'}";
    }
}
