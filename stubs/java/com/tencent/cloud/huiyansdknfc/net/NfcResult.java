// Stand-in for Tencent Huiyan NFC SDK: the decrypted server verdict of an NFC check.
package com.tencent.cloud.huiyansdknfc.net;

public class NfcResult {
    public String code;
    public String msg;
    public String resultCode;
    public String resultMsg;

    @Override
    public String toString() {
        return "NfcResult{code='" + code + "', msg='" + msg + "', resultCode='" + resultCode + "', resultMsg='" + resultMsg + "'}";
    }
}
