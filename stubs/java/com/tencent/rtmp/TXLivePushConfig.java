// Stand-in for Tencent LiteAV: the settings of a live pusher.
package com.tencent.rtmp;

public class TXLivePushConfig {
    int hardwareAcceleration = 1;
    boolean frontCamera = true;
    boolean autoAdjustBitrate = true;
    int videoBitrate = 1200;
    boolean touchFocus = true;

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setAutoAdjustBitrate(boolean auto) {
        autoAdjustBitrate = auto;
    }

    public void setVideoBitrate(int kbps) {
        videoBitrate = kbps;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }
}
