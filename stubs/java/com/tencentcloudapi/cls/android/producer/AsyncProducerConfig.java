// Stand-in for Tencent Cloud CLS producer: where logs would go (endpoint and credentials) and the app context.
package com.tencentcloudapi.cls.android.producer;

import android.content.Context;

public class AsyncProducerConfig {
    final Context context;
    final String endpoint;
    final String accessKeyId;

    /**
     * The secret, the security token and the source IP are dropped, since nothing here is signed
     * or sent.
     */
    public AsyncProducerConfig(Context context, String endpoint, String accessKeyId, String accessKeySecret,
                               String securityToken, String sourceIp) {
        this.context = context;
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
    }
}
