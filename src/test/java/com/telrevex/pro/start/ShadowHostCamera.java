// Stand-in for the device's camera: Robolectric's camera, which also keeps the camera the app opened last, so that the start driver's scan step can hold a code before it.
package com.telrevex.pro.start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** Registered in robolectric.properties. */
@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {

    private static Camera opened;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** The camera the app opened last and has not released, or null. */
    static Camera opened() {
        return opened == null || ((ShadowCamera) Shadow.extract(opened)).isReleased() ? null : opened;
    }

    @Resetter
    public static void reset() {
        opened = null;
    }
}
