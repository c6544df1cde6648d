/*
 * Drives an Android camera2 device for a Flutter plugin. It opens the front or back camera,
 * streams preview frames into a Flutter texture, and on takePicture captures one YUV_420_888 frame
 * through an ImageReader, repacks it in NV21 order and hands it with a rotation to an
 * OnImageListener. Control runs from openCamera to the device's onOpened, then initCamera,
 * startPreview, createCaptureSession, and finally refreshPreviewCaptureSession from onConfigured,
 * which starts the repeating preview. The background thread must be running before a camera is
 * opened, because the open, session and reader callbacks use its handler. Failures go to the error
 * callback as a code and message.
 */
package com.zenvatro.ocr_plugin.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OcrOrientationEventListener;
import com.zenvatro.util.OcrUtil;
import com.zenvatro.util.OnOcrRectErrorCallback;

import io.flutter.view.TextureRegistry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class CameraView implements ICameraView {

    /**
     * Camera ids passed straight to CameraManager; switchCamera flips between exactly these two
     * values.
     */
    public static final String CAMERA_BACK = "0";
    public static final String CAMERA_FRONT = "1";
    private final Context context;
    /**
     * Enabled and disabled together with the background thread, so rotation is only tracked while
     * the camera is running.
     */
    private final OcrOrientationEventListener orientationListener;
    /**
     * Torch state requested in previewRequestBuilder; reset to false by every openCamera.
     */
    private boolean isFlashOpen = false;
    private TextureRegistry.SurfaceTextureEntry flutterTexture;
    private CameraDevice cameraDevice;
    // Size of capture image
    private Size previewSize;
    private CameraCharacteristics characteristics;
    private ImageReader imageReader;
    private final CameraDevice.StateCallback openCameraCallback = new OnCameraDeviceCallback();
    private final OnOcrRectErrorCallback errorCallback;
    /**
     * Receives frames from imageReader on the background handler; frames arrive only for
     * takePicture requests, since the preview request targets only the texture surface.
     */
    private final ImageReader.OnImageAvailableListener mOnJpegImageAvailableListener = new OnImageAvailableListenerImpl();
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {};
    /**
     * Rebuilt for each capture session from the preview template; flash changes are written into
     * it and resent as the repeating request.
     */
    private CaptureRequest.Builder previewRequestBuilder;

    private String currentCameraId;
    /**
     * Set by dispose and never cleared; once true, resume, startPreview, pausePreview and
     * resumePreview do nothing.
     */
    private boolean isDispose;
    /**
     * While true, refreshPreviewCaptureSession skips setRepeatingRequest, so settings changed
     * during a pause take effect on resumePreview.
     */
    private boolean pausedPreview;
    private CameraCaptureSession captureSession;

    /**
     * Null whenever the camera is closed; pause and resume use this to tell whether the camera is
     * already stopped or started.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    private OnImageListener mOnImageListener;


    /**
     * Starts the background thread at once, but no camera is opened until openCamera is called;
     * resume alone does nothing here because the thread already exists.
     */
    public CameraView(Context context, TextureRegistry.SurfaceTextureEntry textureEntry, boolean frontCamera, OnOcrRectErrorCallback errorCallback) {
        this.context = context;
        this.flutterTexture = textureEntry;
        this.errorCallback = errorCallback;
        orientationListener = new OcrOrientationEventListener(context);
        currentCameraId = frontCamera ? CAMERA_FRONT : CAMERA_BACK;
        isDispose = false;
        startBackgroundThread();
    }

    /**
     * Releases in dependency order: the session before the device that owns it, then the reader,
     * whose listener is detached first so it stops delivering frames, and last the thread the
     * callbacks were posted to.
     */
    public void close() {
        closeCaptureSession();
        cameraDevice = CameraUtils.close(cameraDevice);
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
        }
        imageReader = CameraUtils.close(imageReader);
        stopBackgroundThread();
    }

    @Override
    public void setImageListener(OnImageListener listener) {
        mOnImageListener = listener;
    }

    @Override
    public int getNumberOfCameras() {
        // Counts cameras through the legacy android.hardware.Camera API, while the rest of the
        // class uses camera2.
        return Camera.getNumberOfCameras();
    }


    @Override
    public void switchCamera() {
        if (currentCameraId.equals(CAMERA_BACK)) {
            currentCameraId = CAMERA_FRONT;
        } else {
            currentCameraId = CAMERA_BACK;
        }
        // close stops the background thread, so it is started again before openCamera, whose
        // callbacks are posted to mBackgroundHandler.
        close();
        startBackgroundThread();
        openCamera(currentCameraId);
    }

    @Override
    public boolean toggleFlashLight() {
        // Without a configured session there is no preview request to change, so the flash is
        // reported as off.
        if (captureSession == null || previewRequestBuilder == null) {
            return false;
        }
        // The refresh sends this mode as the repeating request and runs synchronously, so the
        // success lambda flips isFlashOpen before this method returns; turning the torch on
        // returns true, and a failed refresh returns false.
        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, !isFlashOpen ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        refreshPreviewCaptureSession(() -> {
            isFlashOpen = !isFlashOpen;
        }, (errorCode, errorDescription) -> {
            isFlashOpen = false;
            errorCallback("cameraFlash", "闪光灯切换失败");
        });
        return isFlashOpen;
    }

    @Override
    public void takePicture() {
        // Sends one still-capture request whose only target is the reader surface; the frame
        // reaches the listener through OnImageAvailableListenerImpl on the background thread, not
        // through a return value.
        if (captureSession != null && cameraDevice != null && !isDestroy()) {
            try {
                CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureBuilder.addTarget(imageReader.getSurface());
                // Keeps the torch on during the still capture when the preview has it on.
                captureBuilder.set(CaptureRequest.FLASH_MODE, !isFlashOpen ? CaptureRequest.FLASH_MODE_OFF : CaptureRequest.FLASH_MODE_TORCH);
                captureSession.capture(captureBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException e) {
                errorCallback("cameraPicture", "拍照失败");
                OcrLogger.e(e);
            } catch (Exception e) {
                OcrLogger.d(e);
            }
        }
    }

    private void updateBuilderSettings(CaptureRequest.Builder builder) {
    }

    @Override
    public boolean isCameraFacingBack() {
        return CAMERA_BACK.equals(currentCameraId);
    }


    /**
     * Closes only when the thread exists, so repeated pauses do nothing more; after dispose it
     * does nothing.
     */
    public void pause() {
        if (mBackgroundThread != null && !isDispose) {
            close();
        }
    }

    /**
     * Reopens only after pause or close has stopped the thread; while the camera is running, or
     * after dispose, it does nothing.
     */
    public void resume() {
        if (mBackgroundThread == null && !isDispose) {
            startBackgroundThread();
            openCamera();
        }
    }

    /**
     * A second call keeps the existing thread and handler, but it always re-enables the
     * orientation listener.
     */
    public void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("OcrCamera");
            mBackgroundThread.setUncaughtExceptionHandler((t, e) -> {
                OcrLogger.d("ocrRectView3 camera thread error", e);
            });
            try {
                mBackgroundThread.start();
            } catch (Exception e) {
                OcrLogger.d(e);
            }
            // getLooper waits until the started thread's looper is ready, so the handler can take
            // callbacks as soon as this returns.
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    public void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets callbacks already queued run, and join waits for the thread to end,
            // so nothing posted to mBackgroundHandler runs after this returns.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
            } catch (Exception e) {
                OcrLogger.d(e);
            }
        }
        // Cleared even when the thread was already null, marking the camera as stopped for pause
        // and resume.
        mBackgroundThread = null;
        mBackgroundHandler = null;
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }


    public void openCamera() {
        openCamera(currentCameraId);
    }

    private void openCamera(String cameraName) {
        OcrLogger.w("open camera id..", cameraName);
        // Each newly opened device starts with the torch off, matching a fresh preview request.
        isFlashOpen = false;
        final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Read before opening because initCamera needs the stream size map once onOpened fires
            // on the background handler.
            characteristics = cameraManager.getCameraCharacteristics(cameraName);
            cameraManager.openCamera(cameraName, openCameraCallback, mBackgroundHandler);
        } catch (Exception e) {
            // Covers unknown ids as well as access and permission failures; the camera stays
            // closed.
            errorCallback("cameraAccess", "相机开启失败！");
            OcrLogger.d(e);
        }
    }

    public int getPreviewWidth() {
        // Returns 0 until initCamera has chosen a size.
        return previewSize == null ? 0 : previewSize.getWidth();
    }

    public int getPreviewHeight() {
        return previewSize == null ? 0 : previewSize.getHeight();
    }

    public Size getPreviewSize() {
        return this.previewSize;
    }

    /**
     * Runs from onOpened on the background thread; returns without starting the preview if the
     * characteristics or stream map are missing.
     */
    private void initCamera() throws CameraAccessException {
        //尺寸方面
        if (characteristics == null) return;
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) return;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Sizes are taken as long side by short side, so the ratio is at least 1 in either
        // orientation.
        int displayMaxSize = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        int displayMinSize = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        float ratio = displayMaxSize * 1.0f / displayMinSize;
        // 横屏且短边不小于1200时，使用2048x1280预览，否则使用1280x720预览
        if (displayMaxSize != displayMetrics.heightPixels && displayMinSize >= 1200) {
            previewSize = CameraUtils.findLimitSize(ratio, map.getOutputSizes(SurfaceTexture.class), new Size(displayMaxSize, displayMinSize), null, new Size(2048, 1280));
        } else {
            previewSize = CameraUtils.findLimitSize(ratio, map.getOutputSizes(SurfaceTexture.class), new Size(displayMaxSize, displayMinSize), null, new Size(1280, 720));
        }
        // Data for camera live preview.
        CameraUtils.close(imageReader);
        // The reader uses previewSize, so each frame matches the width and height handleImage
        // passes to onPreview; it holds at most two images.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(mOnJpegImageAvailableListener, mBackgroundHandler);
        startPreview();
    }

    public void startPreview() throws CameraAccessException {
        // Skipped when initCamera has not created the reader yet, or after dispose.
        if (imageReader != null && imageReader.getSurface() != null && !isDispose) {
            createCaptureSession(this.imageReader.getSurface());
        }
    }

    /**
     * Stops frames to the texture but keeps the session, so resumePreview can restart them without
     * reconfiguring.
     */
    public void pausePreview() throws CameraAccessException {
        if (isDispose || captureSession == null) return;
        pausedPreview = true;
        captureSession.stopRepeating();
    }

    public void resumePreview() {
        if (isDispose || captureSession == null) return;
        pausedPreview = false;
        refreshPreviewCaptureSession(null, (errorCode, errorDescription) -> {
            errorCallback("cameraAccess", "相机预览失败");
            OcrLogger.d("resumePreview fresh error", errorCode, errorDescription);
        });
    }

    public boolean isDestroy() {
        return isDispose;
    }

    private void createCaptureSession(Surface... surfaces) throws CameraAccessException {
        createCaptureSession(null, surfaces);
    }

    /**
     * Always replaces any current session. The preview request targets only the Flutter texture,
     * while the extra surfaces are added only to the session outputs so later requests such as
     * takePicture can target them. Needs cameraDevice and previewSize already set by onOpened and
     * initCamera.
     */
    private void createCaptureSession(Runnable onSuccessCallback, Surface... surfaces) throws CameraAccessException {
        // Close any existing capture session.
        closeCaptureSession();
        previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        // Init the surfaces.
        SurfaceTexture surfaceTexture = flutterTexture.surfaceTexture();
        // Makes the Flutter texture receive buffers at previewSize, the same size as the reader
        // frames.
        surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface surface = new Surface(surfaceTexture);
        previewRequestBuilder.addTarget(surface);

        CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                // The device may have been closed while the session was being configured; the
                // session is then not kept.
                if (cameraDevice == null) {
                    errorCallback("cameraAccess", "相机已关闭");
                    return;
                }
                captureSession = session;
                refreshPreviewCaptureSession(onSuccessCallback, (errorCode, errorDescription) -> {
                    errorCallback("cameraAccess", "相机开启预览失败");
                });
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                errorCallback("cameraAccess", "相机刷新预览失败");
            }
        };
        List<Surface> surfaceList = Arrays.asList(surfaces); // 转换成list
        // On Android P and later the session comes from a SessionConfiguration whose callbacks run
        // on a new single-thread executor made for each session; older versions use the
        // surface-list form with callbacks on mBackgroundHandler. The texture surface is listed
        // first in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            List<OutputConfiguration> outputConfigurationList = new ArrayList<>(); // 保存绑定的Surface
            outputConfigurationList.add(new OutputConfiguration(surface));
            for (Surface s : surfaceList) {
                outputConfigurationList.add(new OutputConfiguration(s));
            }
            createCaptureSessionWithSessionConfig(outputConfigurationList, stateCallback);
        } else {
            List<Surface> sfs = new ArrayList<>();
            sfs.add(surface);
            sfs.addAll(surfaceList);
            createCaptureSession(sfs, stateCallback);
        }


    }

    private void createCaptureSessionWithSessionConfig(List<OutputConfiguration> outputConfigurationList, CameraCaptureSession.StateCallback callback) throws CameraAccessException {
        cameraDevice.createCaptureSession(new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, outputConfigurationList, Executors.newSingleThreadExecutor(), callback));
    }

    private void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback) throws CameraAccessException {
        cameraDevice.createCaptureSession(outputs, callback, mBackgroundHandler);
    }


    /**
     * onErrorCallback must be non-null, since it is called directly. While paused the request is
     * not resent, yet onSuccessCallback still runs, so callers such as toggleFlashLight update
     * their state either way. Exceptions other than CameraAccessException are only logged, and
     * neither callback runs.
     */
    private void refreshPreviewCaptureSession(Runnable onSuccessCallback, OnOcrRectErrorCallback onErrorCallback) {
        if (captureSession == null) {
            OcrLogger.i("[refreshPreviewCaptureSession] captureSession not yet initialized, " + "skipping preview capture session refresh.");
            onErrorCallback.callback("cameraAccess", "相机未初始化，无法刷新预览");
            return;
        }

        try {
            if (!pausedPreview) {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, mBackgroundHandler);
            }
            if (onSuccessCallback != null) {
                onSuccessCallback.run();
            }
        } catch (CameraAccessException e) {
            onErrorCallback.callback("cameraAccess", "相机刷新预览失败" + e.getMessage());
            OcrLogger.e(e);
        } catch (Exception e) {
            OcrLogger.d(e);
        }
    }

    /**
     * Nulling the field makes refreshPreviewCaptureSession and toggleFlashLight treat the camera
     * as not ready until a new session is configured.
     */
    private void closeCaptureSession() {
        if (captureSession != null) {
            OcrLogger.i("closeCaptureSession");
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * After close, releases the Flutter texture and sets isDispose, so resume and the preview
     * methods do nothing afterwards.
     */
    public void dispose() {
        OcrLogger.d("dispose");
        close();
        if (flutterTexture != null) {
            flutterTexture.release();
        }
        flutterTexture = null;
        isDispose = true;
    }

    /**
     * Facing is pushed on each call because switchCamera can change it between frames.
     */
    private int getImageRotation() {
        if (orientationListener == null) return 0;
        orientationListener.setCameraFacingBack(isCameraFacingBack());
        return orientationListener.getRotation();
    }


    /**
     * Its callbacks run on mBackgroundHandler, the handler passed to openCamera.
     */
    private class OnCameraDeviceCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // Stored before initCamera because createCaptureSession builds its requests from this
            // field.
            CameraView.this.cameraDevice = cameraDevice;
            try {
                initCamera();
            } catch (CameraAccessException e) {
                errorCallback("cameraError", "相机开启失败");
                OcrLogger.d(e);
            } catch (Exception e) {
                OcrLogger.d(e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            CameraView.this.cameraDevice = CameraUtils.close(CameraView.this.cameraDevice);
        }

        @Override
        public void onError(CameraDevice cameraDevice, int errorCode) {
            // Reuses the disconnect path to close the device, then reports the camera2 error code
            // in the message.
            onDisconnected(cameraDevice);
            errorCallback("cameraError", "相机异常" + errorCode);
            Log.e("camera", "error : " + errorCode);
        }

        @Override
        public void onClosed(CameraDevice camera) {
            super.onClosed(camera);
            OcrLogger.d("cameraDevice onClosed callback,current cameraDevice is null", CameraView.this.cameraDevice == null);
            // The device is gone once closed, so the field is cleared whatever it held.
            CameraView.this.cameraDevice = null;
        }
    }

    /**
     * A view built without a callback just drops its errors.
     */
    void errorCallback(String code, String msg) {
        if (errorCallback != null) {
            errorCallback.callback(code, msg);
        }
    }


    private class OnImageAvailableListenerImpl implements ImageReader.OnImageAvailableListener {

        /**
         * Guards the shared plane arrays and output buffers across calls to handleImage.
         */
        private final ReentrantLock lock = new ReentrantLock();

        private byte[] uSamples;
        private byte[] vSamples;
        private byte[] yBytes;
        private byte[] uBytes;
        private byte[] vBytes;

        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops any older queued frame; null means no new frame is ready.
            final Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // Starts empty so a failed conversion still passes a non-null, zero-length array to
            // back.
            byte[] original = new byte[0];
            try {
                int format = reader.getImageFormat();
                original = handleImage(image, format);
            } catch (Exception e) {
                OcrLogger.d(e);
            } finally {
                // Closing in finally returns the buffer to the reader, which holds only two
                // images, even when conversion throws.
                image.close();
            }
            // Runs after the image is closed; the bytes passed on are copies or the reused
            // yuvBytes buffer, not the image's memory.
            back(original);
        }


        private byte[] handleImage(Image image, int format) {
            byte[] original = new byte[0];
            // JPEG frames are copied whole from their single plane.
            if (format == ImageFormat.JPEG) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                original = new byte[buffer.remaining()];
                buffer.get(original);
            } else if (format == ImageFormat.YUV_420_888) {
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer0 = planes[0].getBuffer();
                ByteBuffer buffer1 = planes[1].getBuffer();
                ByteBuffer buffer2 = planes[2].getBuffer();
                // The lock guards the shared plane and output arrays; it is released in a finally
                // block so an exception here does not leave the lock held.
                lock.lock();
                try {
                // The three plane arrays are reallocated only when the Y plane size changes;
                // otherwise they are reused for each frame.
                if (yBytes == null || (buffer0.remaining() != yBytes.length)) {
                    if (yBytes != null && (buffer0.remaining() != yBytes.length)) {
                        OcrLogger.d("buffer0.remaining()", buffer0.remaining(), "y.length", yBytes.length);
                    }
                    yBytes = new byte[buffer0.limit() - buffer0.position()];
                    uBytes = new byte[buffer1.limit() - buffer1.position()];
                    vBytes = new byte[buffer2.limit() - buffer2.position()];
                }
                if (buffer0.remaining() == yBytes.length) {
                    buffer0.get(yBytes);
                    buffer1.get(uBytes);
                    buffer2.get(vBytes);
                    // Width and height come from previewSize, which is also the reader's size,
                    // while the Y row stride accounts for any row padding.
                    original = onPreview(yBytes, uBytes, vBytes, planes[0].getRowStride(), previewSize.getWidth(), previewSize.getHeight());
                } else {
                    OcrLogger.d("image available handleImage error, buffer0.remaining()", buffer0.remaining(), "y.length", yBytes.length);
                }
                } finally {
                    lock.unlock();
                }
            } else {
                OcrLogger.d("image available handleImage error, format", format);
            }
            return original;
        }

        private byte[] nv21;

        /**
         * YUV转YUV420SP
         *
         * @param y           Y 数据
         * @param u           U 数据
         * @param v           V 数据
         * @param size        图像尺寸
         * @param strideWidth Y数据每行字节长度
         * @return YUV420SP 数据
         */
        private byte[] onPreview(byte[] y, byte[] u, byte[] v, Size size, int strideWidth) {
            if (nv21 == null) {
                nv21 = new byte[size.getHeight() * strideWidth * 3 / 2];
            }
            if ((y.length / u.length) == 2) {
                // yuv422
                OcrUtil.yuv422ToYuv420sp(y, u, v, nv21, strideWidth, size.getHeight());
            } else if ((y.length / u.length) == 4) {
                // yuv420
                OcrUtil.yuv420ToYuv420sp(y, u, v, nv21, strideWidth, size.getHeight());
            }
            return nv21;
        }

        private byte[] yuvBytes;

        /**
         * Packs the planes into yuvBytes in NV21 order: width*height Y bytes, then alternating V
         * and U bytes. The loops read chroma samples two bytes apart, with rows stride bytes
         * apart. Example: 1280x720 gives ySize 921600, totalSize 1382400 and 230400 samples each
         * of U and V, whose 460800 interleaved bytes fill the rest.
         */
        private byte[] onPreview(byte[] y, byte[] u, byte[] v, int stride, int width, int height) {
            int ySize = width * height;
            // YUV_420_888 reports 12 bits per pixel, so this is ySize*3/2.
            int totalSize = ySize * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
            // Arrays are reused while the size stays the same, so the listener receives the same
            // array each frame and its contents change with the next frame.
            if (yuvBytes == null || yuvBytes.length != totalSize) {
                yuvBytes = new byte[totalSize];
                uSamples = new byte[ySize / 4];
                vSamples = new byte[ySize / 4];
            }

            int i;
            int yDestIndex = 0;
            int ySrcIndex = 0;
            // Y plane
            for (i = 0; i < height; i++) {
                // Copies only width bytes of each row and then jumps a full stride; for example,
                // stride 1344 and width 1280 drop 64 padding bytes per row.
                System.arraycopy(y, ySrcIndex, yuvBytes, yDestIndex, width);
                ySrcIndex += stride;
                yDestIndex += width;
            }
            int rowLength = height / 2;
            int columnLength = width / 2;
            // U plane: take every second byte of each row, skipping the row padding
            int uIndex = 0;
            int uDestIndex = 0;
            for (i = 0; i < rowLength; i++) {
                for (int column = 0; column < columnLength; column++) {
                    uSamples[uDestIndex] = u[uIndex];
                    // Stepping by 2 skips the interleaved partner byte, so columnLength samples
                    // span width bytes of the row.
                    uIndex += 2;
                    uDestIndex++;
                }
                // Moves to the next chroma row: width bytes were already walked, so stride minus
                // width remain.
                uIndex += stride - width;
            }
            // V plane
            int vIndex = 0;
            int vDestIndex = 0;
            for (i = 0; i < rowLength; i++) {
                for (int column = 0; column < columnLength; column++) {
                    vSamples[vDestIndex] = v[vIndex];
                    vIndex += 2;
                    vDestIndex++;
                }
                vIndex += stride - width;
            }
            // U V交叉
            for (i = 0; i < vSamples.length; i++) {
                yuvBytes[yDestIndex++] = vSamples[i];
                yuvBytes[yDestIndex++] = uSamples[i];
            }
            return yuvBytes;
        }


        void back(byte[] original) {
            // Frames arriving after the device was closed or lost are dropped.
            if (cameraDevice == null) {
                OcrLogger.d("ocr camera device is null ");
                return;
            }
            if (mOnImageListener != null && original != null) {
                // Rotation is read per frame, so it reflects the current device orientation and
                // camera facing.
                mOnImageListener.onImage(original, getImageRotation());
            }
        }

    }

}
