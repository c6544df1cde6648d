// Stand-in for the device's camera (android.hardware.Camera) taking a picture: the JPEG is the content of the file named by Capture.
package com.telrevex.pro.start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Registered in robolectric.properties. Robolectric's camera hands an empty picture to the JPEG
 * callback; this one hands over what {@link Capture} names.
 */
@Implements(Camera.class)
public class ShadowCaptureCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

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
}
