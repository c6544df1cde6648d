// Stand-in for Tencent LiteAV's TXLiveBase: takes the licence settings; the licence check always refuses,
// as no licence server can be reached here.
package com.tencent.rtmp;

import android.content.Context;

public final class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    /**
     * Drops both; LiteAV fetches its licence with them.
     */
    public synchronized void setLicence(Context context, String url, String key) {
    }

    /** The licence is never verified here, so pushing stays refused. */
    public synchronized boolean hasLicence() {
        return false;
    }
}
