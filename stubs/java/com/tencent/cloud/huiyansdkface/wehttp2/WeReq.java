// Stand-in for Tencent Huiyan SDK's HTTP layer: a request and the callback that receives its outcome.
package com.tencent.cloud.huiyansdkface.wehttp2;

import java.io.IOException;

public interface WeReq<T> {
    enum ErrType { NETWORK, HTTP, SERVER, LOCAL }

    interface Callback<T> {
        void onStart(WeReq<?> request);

        void onSuccess(WeReq<?> request, T response);

        void onFailed(WeReq<?> request, ErrType errType, int code, String message, IOException e);

        void onFinish();
    }
}
