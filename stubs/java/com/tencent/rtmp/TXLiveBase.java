// Stand-in for Tencent LiteAV's TXLiveBase: keeps the licence the pusher needs.
package com.tencent.rtmp;

import android.content.Context;

public final class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private String licenceUrl;
    private String licenceKey;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public synchronized void setLicence(Context context, String url, String key) {
        licenceUrl = url;
        licenceKey = key;
    }

    /** True once a licence url and key were given. */
    public synchronized boolean hasLicence() {
        return licenceUrl != null && !licenceUrl.isEmpty() && licenceKey != null && !licenceKey.isEmpty();
    }
}
