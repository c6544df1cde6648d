// Stand-in for Tencent Huiyan NFC SDK: the data of the running NFC check (order number and OCR cert id from WbCloudNfcSDK.init, request id of the card read).
package com.tencent.cloud.huiyansdknfc;

public final class SdkSession {

    private static volatile String reqId;

    private SdkSession() {
    }

    public static String getReqId() {
        return reqId;
    }

    public static void setReqId(String id) {
        reqId = id;
    }

    public static String getOrderNo() {
        WbCloudNfcSDK.InputData input = WbCloudNfcSDK.getInstance().getInputData();
        return input == null ? null : input.orderNo;
    }

    public static String getOcrCertId() {
        WbCloudNfcSDK.InputData input = WbCloudNfcSDK.getInstance().getInputData();
        return input == null ? null : input.ocrCertId;
    }
}
