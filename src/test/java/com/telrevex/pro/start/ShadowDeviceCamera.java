// Stand-in for the device's camera (android.hardware.Camera) and photo album on the host: the camera sees the picture the start command or a test shows it, and the album hands that picture back.
package com.telrevex.pro.start;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Registered in robolectric.properties. Robolectric's camera opens and previews but never sees
 * anything; here, while a picture is shown, a previewing camera hands its preview callback a frame
 * every {@link #FRAME_MS} of the main looper's clock (an NV21 frame of the preview size with the
 * picture held in its middle), a focus request succeeds, and a photo is a JPEG of that view.
 * Without a picture the camera delivers no frames.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    static final long FRAME_MS = 100;
    /** The picture fills this share of the frame's width and height at most (aspect kept). */
    private static final float FILL = 0.6f;
    private static final int BACKGROUND = 0xFFC8C8C8;

    private static File picture;
    private static BufferedImage image;
    private static final Set<ShadowDeviceCamera> open = Collections.newSetFromMap(new WeakHashMap<>());

    @RealObject
    private Camera camera;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Camera.PreviewCallback callback;
    private boolean oneShot;
    private boolean previewing;
    private boolean frameDue;

    /** Shows the camera this picture (null: nothing), and puts it in the photo album. */
    public static void show(File file) {
        try {
            image = file == null ? null : ImageIO.read(file);
        } catch (IOException e) {
            throw new IllegalArgumentException("not a picture: " + file, e);
        }
        if (file != null && image == null) {
            throw new IllegalArgumentException("not a picture: " + file);
        }
        picture = file;
        for (ShadowDeviceCamera c : open.toArray(new ShadowDeviceCamera[0])) {
            c.nextFrame();
        }
    }

    /** The picture in the photo album, or null. */
    public static File picture() {
        return picture;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        listen(cb, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        listen(cb, true);
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        super.setPreviewCallbackWithBuffer(cb);
        listen(cb, false);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = true;
        open.add(this);
        nextFrame();
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        previewing = false;
    }

    @Implementation
    protected void release() {
        super.release();
        previewing = false;
        callback = null;
        open.remove(this);
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        if (cb != null) {
            main.post(() -> cb.onAutoFocus(true, camera));
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        byte[] photo = jpeg == null ? null : jpeg(size.width, size.height);
        main.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(photo, camera);
        });
    }

    private void listen(Camera.PreviewCallback cb, boolean once) {
        callback = cb;
        oneShot = once;
        nextFrame();
    }

    private void nextFrame() {
        if (!frameDue && previewing && callback != null && image != null) {
            frameDue = true;
            main.postDelayed(this::deliver, FRAME_MS);
        }
    }

    private void deliver() {
        frameDue = false;
        Camera.PreviewCallback cb = callback;
        if (!previewing || cb == null || image == null) {
            return;
        }
        if (oneShot) {
            callback = null;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        cb.onPreviewFrame(nv21(size.width, size.height), camera);
        nextFrame();
    }

    /** The view of the camera: the picture in the middle of a plain background. */
    private static BufferedImage view(int width, int height) {
        BufferedImage view = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        float scale = Math.min(width * FILL / image.getWidth(), height * FILL / image.getHeight());
        int w = Math.max(1, Math.round(image.getWidth() * scale));
        int h = Math.max(1, Math.round(image.getHeight() * scale));
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + w && y >= top && y < top + h;
                int rgb = inside ? image.getRGB((int) ((x - left) / scale), (int) ((y - top) / scale)) : BACKGROUND;
                // a transparent pixel of the picture shows white
                view.setRGB(x, y, (rgb >>> 24) < 128 ? 0xFFFFFF : rgb);
            }
        }
        return view;
    }

    /** An NV21 preview frame: the luminance of the view, then neutral colour. */
    private static byte[] nv21(int width, int height) {
        BufferedImage view = view(width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = view.getRGB(x, y);
                int luma = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
                frame[y * width + x] = (byte) luma;
            }
        }
        for (int i = width * height; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        return frame;
    }

    private static byte[] jpeg(int width, int height) {
        if (image == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(view(width, height), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
