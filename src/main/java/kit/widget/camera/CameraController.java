/*
 * The contract a photo screen uses to drive either camera view: capture, camera switching, picture
 * shape, torch and touch lock. Pictures are delivered to the ImageListener set on it.
 */
package kit.widget.camera;

import h.b.n.DoubleClickListener;

/**
 * The app's camera views (camera1 preview view and camera2 fragment), as the photo screen
 * drives them.
 */
public interface CameraController {

    void takePicture();

    void switchCamera();

    int getNumberOfCameras();

    /** Picture shape: 1 is 4:3, 2 is 1:1, 3 is the screen's shape. */
    void setCameraRate(int rateMode);

    void setImageListener(ImageListener listener);

    void setDoubleClick(DoubleClickListener listener);

    /** Switches the torch; returns whether it is on now. */
    boolean toggleFlash();

    /** Whether the screen is locked against touches. */
    boolean isScreenLocked();

    /** Locks the screen against touches, or unlocks it. */
    void toggleScreenLock();

    /** The picture sizes of the given shapes, e.g. "4000x3000,3000x3000". */
    String getPictureSizes(int... rateModes);

    /** Holding the shutter key locks the screen against touches, or unlocks it. */
    default void longPressShutter() {
        // By default the long press reuses the same toggle as the lock control.
        toggleScreenLock();
    }

    /** Back first unlocks a locked screen; returns whether the key was used up so. */
    default boolean handleBack() {
        // When the screen is unlocked this returns false, leaving the key to the screen's normal
        // back handling.
        if (isScreenLocked()) {
            toggleScreenLock();
            return true;
        }
        return false;
    }
}
