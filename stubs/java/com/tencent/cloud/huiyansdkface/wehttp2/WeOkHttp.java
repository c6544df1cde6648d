// Stand-in for Tencent Huiyan SDK's HTTP client: without the Tencent verification service every request fails as a network error (see NfcRequests).
package com.tencent.cloud.huiyansdkface.wehttp2;

import android.os.Handler;
import android.os.Looper;

public class WeOkHttp {
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Runs callback as for a request to path that cannot reach the service. */
    public <T> void fail(final String path, final WeReq.Callback<T> callback) {
        final WeReq<T> request = new WeReq<T>() {
            @Override
            public String toString() {
                return "WeReq(" + path + ")";
            }
        };
        main.post(() -> {
            callback.onStart(request);
            callback.onFailed(request, WeReq.ErrType.NETWORK, -1, "verification service not available: " + path, null);
            callback.onFinish();
        });
    }
}
