// Stand-in for Tencent Huiyan NFC SDK: the outcome of an ID-card NFC check.
package com.tencent.cloud.huiyansdknfc.net;

public class WBNfcResult {
    public final String code;
    public final String message;
    public final String orderNo;
    public final String ocrCertId;
    public final String reqId;

    public WBNfcResult(String code, String message, String orderNo, String ocrCertId, String reqId) {
        this.code = code;
        this.message = message;
        this.orderNo = orderNo;
        this.ocrCertId = ocrCertId;
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        return "WBNfcResult{code='" + code + "', message='" + message + "', orderNo='" + orderNo + "', ocrCertId='" + ocrCertId + "', reqId='" + reqId + "'}";
    }
}
