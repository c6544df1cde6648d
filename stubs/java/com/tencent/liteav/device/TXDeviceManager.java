// Stand-in for Tencent LiteAV's TXDeviceManager: keeps which camera (front or back) is in use.
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean frontCamera = true;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * In this stub the call only records which camera was asked for and always returns 0, whereas
     * LiteAV actually switches the capturing camera.
     */
    public int switchCamera(boolean front) {
        frontCamera = front;
        return 0;
    }
}
