// Stand-in for Yunmai ID-card OCR's camera controller, which (one class for the name) also serves as the QR scanner's camera manager: runs android.hardware.Camera into a SurfaceHolder, hands single preview frames to a handler, controls focus and flash, and crops the scan rectangle for zxing.
package com.yunmai.cc.idcard.controler;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
    /** Message sent with a preview frame (obj = NV21 bytes, arg1/arg2 = width/height) in OCR mode. */
    public static final int MSG_FRAME = 200;

    private final Context context;
    private final Handler frameHandler;
    private final boolean rectCenter;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean previewing;
    private boolean landscape;
    private Rect rect;
    private int previewWidth;
    private int previewHeight;

    /** OCR mode: frames asked for with autoFocusAndPreviewCallback go to handler as MSG_FRAME. */
    public CameraManager(Context context, Handler handler) {
        this.context = context;
        this.frameHandler = handler;
        this.rectCenter = true;
    }

    /** Scanner mode: without setRect the scan square sits in the centre (or in the upper part). */
    public CameraManager(Context context, boolean rectCenter) {
        this.context = context;
        this.frameHandler = null;
        this.rectCenter = rectCenter;
    }

    // ---- scanner mode ----

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void open(SurfaceHolder surfaceHolder) throws IOException {
        if (camera == null && !openCamera()) {
            throw new IOException("no camera");
        }
        camera.setPreviewDisplay(surfaceHolder);
        holder = surfaceHolder;
        camera.setDisplayOrientation(90);
    }

    public synchronized void setDisplayOrientation(int degrees) {
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void close() {
        closeCamera();
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void onTouchDown(float x, float y) {
        autoFoucs();
    }

    /** Asks for one preview frame, delivered to handler as (what, width, height, bytes). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) ->
                handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget());
    }

    /** The part of a (width x height) frame inside the scan rectangle, or null when it does not fit. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect r;
        if (rect != null) {
            r = new Rect(rect);
            if (!r.intersect(0, 0, width, height)) {
                return null;
            }
        } else {
            int side = Math.min(width, height) * 5 / 8;
            int left = (width - side) / 2;
            int top = rectCenter ? (height - side) / 2 : height / 4 - side / 4;
            r = new Rect(left, Math.max(0, top), left + side, Math.max(0, top) + side);
        }
        if (r.width() <= 0 || r.height() <= 0 || data == null || data.length < width * height) {
            return null;
        }
        return new PlanarYUVLuminanceSource(data, width, height, r.left, r.top, r.width(), r.height(), false);
    }

    // ---- OCR mode ----

    public synchronized boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        readPreviewSize();
        return true;
    }

    public synchronized boolean cameraOpened() {
        return camera != null;
    }

    public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                holder = null;
            }
        }
    }

    /** Starts the preview on the surface; false without camera or surface. */
    public synchronized boolean initDisplay() {
        if (camera == null || holder == null) {
            return false;
        }
        startPreview();
        return true;
    }

    public synchronized void pauseDisplay() {
        stopPreview();
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** "off", "torch", "on" or "auto"; ignored when the camera lacks the mode. */
    public synchronized void setCameraFlashModel(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            p.setFlashMode(mode);
            camera.setParameters(p);
        }
    }

    /** Picks the largest supported preview size not wider than 1920. */
    public synchronized void setPreviewSize() {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width <= 1920 && (best == null || s.width * s.height > best.width * best.height)) {
                    best = s;
                }
            }
        }
        if (best != null) {
            p.setPreviewSize(best.width, best.height);
            camera.setParameters(p);
        }
        readPreviewSize();
    }

    private void readPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        }
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** Maps a finder rectangle on the screen to preview-frame coordinates (the preview runs sideways in portrait). */
    public Rect getViewfinder(Rect finder) {
        int screenW = context.getResources().getDisplayMetrics().widthPixels;
        int screenH = context.getResources().getDisplayMetrics().heightPixels;
        if (finder == null || screenW == 0 || screenH == 0 || previewWidth == 0) {
            return new Rect(0, 0, previewWidth, previewHeight);
        }
        boolean portrait = !landscape && screenH > screenW;
        float sx = portrait ? (float) previewWidth / screenH : (float) previewWidth / screenW;
        float sy = portrait ? (float) previewHeight / screenW : (float) previewHeight / screenH;
        return portrait
                ? new Rect((int) (finder.top * sx), (int) (finder.left * sy), (int) (finder.bottom * sx), (int) (finder.right * sy))
                : new Rect((int) (finder.left * sx), (int) (finder.top * sy), (int) (finder.right * sx), (int) (finder.bottom * sy));
    }

    public synchronized void autoFoucs() {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException ignored) {
                // focus not supported
            }
        }
    }

    /** Focuses, then sends the next preview frame to the OCR handler as MSG_FRAME. */
    public synchronized void autoFocusAndPreviewCallback() {
        if (camera == null || !previewing || frameHandler == null) {
            return;
        }
        try {
            camera.autoFocus((ok, cam) -> requestPreviewFrame(frameHandler, MSG_FRAME));
        } catch (RuntimeException e) {
            requestPreviewFrame(frameHandler, MSG_FRAME);
        }
    }
}
