// Stand-in for the OTG ID-card reader SDK (obdeLor): the reader needs the vendor's native library and server, so init reports failure and a read returns no card, with the error code and text set.
package com.obdeLor;

import android.content.Context;
import android.content.Intent;

public class OTGReadCardAPI {
    public static final int ERR_NOT_AVAILABLE = -10;
    public static final int ERR_NOT_INITIALISED = -11;

    private final ActiveCallBack callBack;
    private int deviceType;
    private boolean initialised;
    private int errorCode;
    private String errorInfo = "";

    public OTGReadCardAPI(Context context, ActiveCallBack callBack) {
        this.callBack = callBack;
    }

    public void setDeviceType(int type) {
        deviceType = type;
    }

    public boolean initReadCard(String mode, int port, String appKey, String appSecret, String userData) {
        initialised = false;
        errorCode = ERR_NOT_AVAILABLE;
        errorInfo = "身份证读卡服务不可用";
        return false;
    }

    public void uninitReadCard() {
        initialised = false;
    }

    /** 90 means a card was read; here the read fails. */
    public int NfcReadCard(Intent intent) {
        errorCode = initialised ? ERR_NOT_AVAILABLE : ERR_NOT_INITIALISED;
        errorInfo = initialised ? "身份证读卡服务不可用" : "读卡器未初始化";
        if (callBack != null) {
            callBack.readProgress(0, errorInfo);
        }
        return errorCode;
    }

    public TwoCardInfo GetTwoCardInfo() {
        return null;
    }

    public int GetErrorCode() {
        return errorCode;
    }

    public String GetErrorInfo() {
        return errorInfo;
    }
}
