// Stand-in for the device's camera: Robolectric's camera, which also keeps the camera the app opened last, so that the start driver's scan step can hold a code before it, and takes as its picture the content of the file named by Capture.
package com.telrevex.pro.start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/** Registered in robolectric.properties. */
@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {

    private static Camera opened;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** Robolectric's camera hands an empty picture to the JPEG callback; this one hands over what {@link Capture} names. */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(Capture.content(), camera);
        }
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
