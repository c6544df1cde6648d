package kit.widget.camera;

/**
 * Receives each picture a camera view takes: the JPEG bytes and the rotation, in degrees, the
 * device was held at.
 */
public interface ImageListener {

    void onImage(byte[] data, int orientation);

    /** Same as {@link #onImage}; the name the camera2 view reports under. */
    default void onImageCaptured(byte[] data, int orientation) {
        onImage(data, orientation);
    }
}
