// Stand-in for Yunmai ID-card OCR: a recognition result, JSON text in GBK bytes (empty when nothing was recognised).
package com.yunmai.cc.idcard.vo;

public class IdCardInfo {
    private final byte[] charInfo;

    public IdCardInfo(byte[] charInfo) {
        this.charInfo = charInfo == null ? new byte[0] : charInfo;
    }

    public byte[] getCharInfo() {
        return charInfo;
    }
}
