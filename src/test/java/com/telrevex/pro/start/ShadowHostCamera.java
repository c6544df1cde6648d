// Stand-in for the device's camera: Robolectric's camera, which also keeps the camera the app opened last and the picture held before it (a QR code of the scan step, a picture of the camera step), so that the start driver can hand the app frames and photos of it; a preview frame of the picture goes to the app's preview callback at once or when the app next asks for one; a photo taken is the content of the file named by Capture when one is named.
package com.telrevex.pro.start;

import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Registered in robolectric.properties. While a picture is held, a focus request succeeds and a
 * photo is a JPEG of what the camera sees: the picture in the middle of a white view.
 */
@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {

    /** The picture fills at most this share of the view's width and height (aspect kept). */
    private static final float FILL = 1 / 3f;
    /** The share a card held up to a Camera2 OCR camera fills of its (small) frame. */
    private static final float CLOSE = 0.9f;

    /**
     * Kept across calls and cleared only by reset, so a released camera stays here until opened()
     * filters it out.
     */
    private static Camera opened;
    /**
     * The picture held, or null, in which case the view is plain white.
     */
    private static BufferedImage picture;
    private static File pictureFile;
    /** A frame of the picture is due: the next preview callback the app sets gets it. */
    private static boolean frameDue;

    /**
     * The Camera this shadow belongs to; it is passed to callbacks and read for its sizes.
     */
    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        // Goes through open(int), so a camera opened without an id is remembered too.
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        // Robolectric's camera is made as usual and remembered, replacing any earlier one.
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** The camera the app opened last and has not released, or null. */
    static Camera opened() {
        // A released camera counts as none, so the driver never hands frames to a closed camera.
        return opened == null || ((ShadowCamera) Shadow.extract(opened)).isReleased() ? null : opened;
    }

    /** Holds a picture before the camera (file: where it is kept on the host, or null). */
    static void hold(BufferedImage image, File file) {
        picture = image;
        pictureFile = file;
        // A new picture cancels any frame still due for the old one.
        frameDue = false;
    }

    /**
     * The picture held shows in the next preview frame: at once when the app has a preview callback
     * set, else when it sets one (as after its focus cycle).
     */
    static void showInNextFrame(Camera camera) {
        // The frame is marked due first, so if no preview callback is set now, a later
        // setPreviewCallback delivers it.
        frameDue = true;
        ((ShadowHostCamera) Shadow.extract(camera)).deliverFrame();
    }

    /** The picture held shows in the app's next Camera2 capture ({@link ShadowHostCamera2}). */
    static void showInNextCapture() {
        // Only marks the frame due; the next capture into an image reader takes it and clears the
        // mark.
        frameDue = true;
    }

    /** A frame a Camera2 capture takes: what the camera sees now, the picture held close. */
    static byte[] takeFrame(int width, int height) {
        frameDue = false;
        // The picture fills up to CLOSE of the frame instead of FILL.
        return frame(width, height, CLOSE);
    }

    /** Whether the app has not yet had the frame that shows the picture held. */
    static boolean frameDue() {
        return frameDue;
    }

    private void deliverFrame() {
        // Robolectric's camera keeps the callback in a private field, which is read here by name.
        PreviewCallback callback = ReflectionHelpers.getField(this, "previewCallback");
        // Delivers at most once per request: the mark is cleared before the callback runs, and
        // nothing goes to a released camera.
        if (frameDue && callback != null && !isReleased()) {
            frameDue = false;
            // The frame has the size of the current preview setting.
            Camera.Size size = camera.getParameters().getPreviewSize();
            invokePreviewCallback(frame(size.width, size.height, FILL));
        }
    }

    @Implementation
    @Override
    protected void setPreviewCallback(PreviewCallback cb) {
        super.setPreviewCallback(cb);
        // Posted to the main looper, so the frame arrives after the app's current call returns,
        // not inside it.
        new Handler(Looper.getMainLooper()).post(this::deliverFrame);
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        new Handler(Looper.getMainLooper()).post(this::deliverFrame);
    }

    /** The file of the picture held, or null. */
    static File pictureFile() {
        return pictureFile;
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        if (cb != null) {
            // Focus succeeds only while a picture is held; the answer is posted to the main
            // looper, not given during the call.
            new Handler(Looper.getMainLooper()).post(() -> cb.onAutoFocus(picture != null, camera));
        }
    }

    /** The photo is what {@link Capture} names, else a JPEG of what the camera sees. */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        byte[] named = Capture.content();
        // A rendered photo has the camera's current picture size.
        Camera.Size size = camera.getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The view is rendered only when Capture names nothing.
            if (named.length == 0) {
                ImageIO.write(view(size.width, size.height, FILL), "jpg", out);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte[] photo = named.length > 0 ? named : out.toByteArray();
        // Callbacks run later on the main looper in the order shutter, raw, jpeg; raw always gets
        // null data.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(photo, camera);
        });
    }

    /** What the camera sees: the picture held in the middle of a white view (a whole multiple of its size when it fits). */
    static BufferedImage view(int width, int height, float fill) {
        BufferedImage view = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // This scale fits the picture within fill of the view on both sides: a 100 by 100 picture
        // in a 640 by 480 view at 1/3 gives min(213.3/100, 160/100) = 1.6.
        float scale = picture == null ? 1 : Math.min(width * fill / picture.getWidth(), height * fill / picture.getHeight());
        // A scale of 1 or more is floored to a whole number, so every picture pixel becomes a
        // block of equal size: 1.6 becomes 1, and the picture is drawn 100 by 100 at (270, 190).
        if (scale >= 1) scale = (float) Math.floor(scale);
        // With no picture the size is 0 by 0, so no pixel is inside and the view is all white.
        int w = picture == null ? 0 : Math.max(1, Math.round(picture.getWidth() * scale));
        int h = picture == null ? 0 : Math.max(1, Math.round(picture.getHeight() * scale));
        int left = (width - w) / 2, top = (height - h) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + w && y >= top && y < top + h;
                // Each view pixel takes the nearest picture pixel; min keeps rounding at the right
                // and bottom edges inside the picture.
                int rgb = inside ? picture.getRGB(Math.min(picture.getWidth() - 1, (int) ((x - left) / scale)),
                        Math.min(picture.getHeight() - 1, (int) ((y - top) / scale))) : 0xFFFFFFFF;
                // a transparent pixel of the picture shows white
                view.setRGB(x, y, (rgb >>> 24) < 128 ? 0xFFFFFF : rgb);
            }
        }
        return view;
    }

    /** A preview frame (NV21) of what the camera sees: its luminance, then neutral colour. */
    static byte[] frame(int width, int height, float fill) {
        BufferedImage view = view(width, height, fill);
        // NV21 is a full-size luminance plane followed by w*h/2 bytes of interleaved chroma, so a
        // 640 by 480 frame takes 460 800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = view.getRGB(x, y);
                // Luminance is 0.299 R + 0.587 G + 0.114 B in whole numbers: white gives 255,
                // which the signed byte holds as -1 and which reads back unsigned as 255.
                frame[y * width + x] = (byte) ((299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000);
            }
        }
        // Every chroma byte is 128, which means no colour, so the frame is the grey-level view.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        return frame;
    }

    @Resetter
    public static void reset() {
        // Robolectric calls reset between tests, so no camera, picture or due frame carries over
        // into the next test.
        opened = null;
        picture = null;
        pictureFile = null;
        frameDue = false;
    }
}
