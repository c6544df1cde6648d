package kit.widget.camera;

import h.b.n.DoubleClickListener;

/**
 * The app's camera views (camera1 preview view and camera2 fragment), as the photo screen
 * drives them.
 * <p>
 * The two views name two features differently: the touch lock (isLocked/toggleLock and
 * isScreenLocked/toggleScreenLock) and the picture size list (getPictureSizesText and
 * getPictureSizes). Each view implements one name of each pair; the other name calls it.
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

    default boolean isLocked() {
        return isScreenLocked();
    }

    default boolean isScreenLocked() {
        return isLocked();
    }

    default void toggleLock() {
        toggleScreenLock();
    }

    default void toggleScreenLock() {
        toggleLock();
    }

    /** The picture sizes of the given shapes, e.g. "4000x3000,3000x3000". */
    default String getPictureSizesText(int... rateModes) {
        return getPictureSizes(rateModes);
    }

    default String getPictureSizes(int... rateModes) {
        return getPictureSizesText(rateModes);
    }

    /** Same as {@link #toggleFlash()}. */
    default boolean toggleLight() {
        return toggleFlash();
    }

    /** Same as {@link #getPictureSizes(int...)}. */
    default String getRateOptions(int... rateModes) {
        return getPictureSizes(rateModes);
    }

    /** Holding the shutter key locks the screen against touches, or unlocks it. */
    default void longPressShutter() {
        toggleScreenLock();
    }

    /** Back first unlocks a locked screen; returns whether the key was used up so. */
    default boolean handleBack() {
        if (isScreenLocked()) {
            toggleScreenLock();
            return true;
        }
        return false;
    }
}
