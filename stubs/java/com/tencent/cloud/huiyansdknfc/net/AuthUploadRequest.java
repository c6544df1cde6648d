// Stand-in for Tencent Huiyan NFC SDK: uploads the user's authorisation; the verification service is not available, so the callback gets a network failure.
package com.tencent.cloud.huiyansdknfc.net;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;

public class AuthUploadRequest {
    public static class AuthUploadResponse {
        public String code;
        public String msg;
    }

    public static void requestExec(WeOkHttp http, String path, WeReq.Callback<AuthUploadResponse> callback) {
        http.fail(path, callback);
    }
}
