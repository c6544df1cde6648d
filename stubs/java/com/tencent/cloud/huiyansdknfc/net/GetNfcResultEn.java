// Stand-in for Tencent Huiyan NFC SDK: uploads a card-read result; the verification service is not available, so the callback gets a network failure.
package com.tencent.cloud.huiyansdknfc.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

public class GetNfcResultEn {
    public static class GetNfcResultEnResponse {
        public String code;
        public String msg;
        public String enMsg;
    }

    public static void requestExec(WeOkHttp http, String path, String resultCode, String msg, String reqId, String key,
                                   String encryptedKey, WeReq.Callback<GetNfcResultEnResponse> callback) {
        http.fail(path, callback);
    }
}
