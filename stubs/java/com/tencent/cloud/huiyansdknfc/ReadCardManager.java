// Stand-in for Tencent Huiyan NFC SDK: the ID-card reader settings; the reader (eid) is made by a successful SDK init, which the stand-in never reaches, so it stays null.
package com.tencent.cloud.huiyansdknfc;

import com.eidlink.idocr.sdk.EidLinkSE;

public final class ReadCardManager {

    public static String appId;
    public static String ip;
    public static int port;
    public static int envCode;
    public static EidLinkSE eid;

    private ReadCardManager() {
    }
}
