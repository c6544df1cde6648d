// Stand-in for Alibaba Cloud Push: registration, account binding and the push-channel switch (pushes arrive through CloudPush).
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    /** The device id given at registration, or null before it. */
    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    /** The account bound now, or null. */
    String getBindAccount();

    void checkPushChannelStatus(CommonCallback callback);

    void turnOnPushChannel(CommonCallback callback);
}
