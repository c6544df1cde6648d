/*
 * The callback through which a CameraController hands over each picture it takes.
 */
package kit.widget.camera;

/**
 * Receives each picture a camera view takes: the JPEG bytes and the rotation, in degrees, the
 * device was held at.
 */
public interface ImageListener {

    void onImage(byte[] data, int orientation);
}
