/*
 * Runs a Camera2 preview in a TextureView and takes JPEG stills from it, driven by the fragment
 * lifecycle. onResume starts a background HandlerThread and opens the current camera id; the
 * device state callback and the texture listener both call createPreviewSession, which does
 * nothing until both the device and the surface exist. The session feeds a preview surface and a
 * JPEG ImageReader. Touch focus, pinch zoom, the exposure bar and flash all edit the shared
 * requestBuilder and reapply it through updatePreview. Captured bytes go with a rotation to the
 * ImageListener, and onPause releases everything and stops the thread.
 */
package jacky.widget.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;

import com.zenvatro.log.Logger;

import common.util.ToastUtils;
import kit.widget.camera.CameraController;
import h.b.n.DoubleClickListener;
import kit.widget.camera.ImageListener;
import h.b.n.RateUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class CameraFragment extends Fragment implements View.OnTouchListener, CameraController {

    /**
     * Camera ids as strings; switchCamera flips between these two and isBackCamera compares the
     * current id against the first.
     */
    private static final String BACK_CAMERA_ID = "0";
    private static final String FRONT_CAMERA_ID = "1";
    /**
     * Both the available and size-changed events rebuild the preview session; returning true from
     * onSurfaceTextureDestroyed lets the TextureView release the SurfaceTexture itself.
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            onSurfaceTextureSizeChanged(texture, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            try {
                // Returns early while no device is open, in which case onOpened builds the session
                // later instead.
                createPreviewSession();
            } catch (CameraAccessException | IllegalStateException e) {
                Logger.error(e);
                ToastUtils.show("相机初始化失败，建议重启手机");
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private TouchDrawView touchDrawView;
    private SeekBar brightnessBar;
    private SeekBar exposureBar;
    /**
     * zoomLevel is the current zoom factor, and pinchBaseZoom is the factor left by the previous
     * pinch, which the next gesture adds to.
     */
    private double zoomLevel, pinchBaseZoom;
    private double pinchStartDistance;
    /**
     * The maximum digital zoom truncated to an int, or 1 when the camera reports none.
     */
    private int maxZoom;
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            super.onClosed(camera);
            Logger.check("cameraDevice onClosed callback," +
                    "current cameraDevice is null", cameraDevice == null);
            // Clears the field only when the closed device is the current one, so a late close of
            // an old device does not drop a newly opened one.
            if (cameraDevice == camera) {
                cameraDevice = null;
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            cameraDevice = RateUtil.close(cameraDevice);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // An error is handled exactly like a disconnect before being logged.
            onDisconnected(camera);
            Log.e("camera", "error : " + error);
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Stored before createPreviewSession because that method returns early while
            // cameraDevice is null.
            cameraDevice = camera;
            try {
                createPreviewSession();
            } catch (CameraAccessException | IllegalStateException e) {
                Logger.error(e);
                ToastUtils.show("相机初始化失败，建议重启手机");
            }
        }
    };
    /**
     * activeArea and cropRegion are loaded on the first pinch and cleared by releaseCamera, so the
     * next pinch reloads them from the newly opened camera's characteristics.
     */
    private Rect activeArea, cropRegion;
    private ImageListener imageListener;
    private DoubleClickListener doubleClickListener;
    private AutoFitTextureView textureView;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private CameraCharacteristics characteristics;
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * flashOn mirrors the torch mode last applied successfully; screenLocked makes the brightness
     * overlay swallow touches and blocks brightness changes.
     */
    private boolean flashOn, screenLocked;
    private boolean facingFront;
    private CameraOrientationListener orientationListener;
    /**
     * Zero means no ratio has been chosen yet, and createPreviewSession then falls back to
     * RateUtil.getRatio(3, ...).
     */
    private float aspectRate;
    private View brightnessOverlay;
    private View lockTips;
    /**
     * Shared by both seek bars: the brightness bar changes the window, and any other bar is
     * treated as the exposure bar.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == brightnessBar) {
                applyBrightness(progress);
            } else {
                if (characteristics == null || captureSession == null) {
                    return;
                }
                Range<Integer> rangeExposure = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                if (rangeExposure == null) {
                    return;
                }
                // The bar runs from 0 to upper minus lower, so adding the lower bound maps it
                // back; with a range of [-12, 12], progress 12 gives compensation 0 and progress 0
                // gives -12.
                int nextProgress = progress + rangeExposure.getLower();
                if (nextProgress > rangeExposure.getUpper()) {
                    nextProgress = rangeExposure.getUpper();
                }

                requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, nextProgress);
                updatePreview();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Runs on the background handler; acquireLatestImage may return null when no image is
            // pending.
            final Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // For JPEG the single plane holds the encoded file, and it is copied out before close
            // because the buffer is no longer valid afterwards.
            final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            image.close();

            if (imageListener != null) {
                // The rotation comes from the last orientation seen when the image arrives.
                imageListener.onImage(bytes, orientationListener.computeDisplayRotation());
            }
        }
    };
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }
    };
    /**
     * Created anew in each onConfigured, so it is null until the first session is configured.
     */
    private CaptureRequest.Builder requestBuilder = null;
    private String cameraId = BACK_CAMERA_ID;

    /**
     * A single finger acts only on ACTION_DOWN, yet every single-finger event is consumed; y is
     * shifted by the texture view's top before being passed to touchDrawView and RateUtil. A tap
     * inside the existing touch area fires the double-click listener, and any other tap moves the
     * marker and the focus region, then reapplies the request. Two or more fingers go to pinch
     * zoom.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 焦点跟踪用
                float x = event.getX();
                float y = event.getY() + textureView.getTop();

                if (touchDrawView.isInTouchArea(x, y)) {
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick();
                    }
                } else {
                    touchDrawView.showTouchAt(x, y);
                    RateUtil.setFocusRegion(requestBuilder, characteristics, x, y, facingFront);
                    updatePreview();
                }
            }
            return true;
        }

        if (pointerCount >= 2) {
            return handlePinchZoom(v, event);
        }
        return false;
    }

    /**
     * Zoom grows with the change in finger spacing measured against the view diagonal. For a
     * 1080x1920 view (diagonal about 2203), maxZoom 4, base 1 and a 551 px spread, zoom is about
     * 551/2203*4+1 = 2.0. With a 4000x3000 active array centred at (2000,1500), the crop is then
     * (1000,750)-(3000,2250). Zoom is clamped to between 1 and maxZoom.
     */
    private boolean handlePinchZoom(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Needs characteristics, which openCamera sets before the device opens.
                if (activeArea == null) { // init
                    activeArea = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    Float maxD = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    maxZoom = maxD == null ? 1 : maxD.intValue();
                    cropRegion = new Rect();
                }
                pinchStartDistance = RateUtil.getFingerSpacing(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Saving the factor on finger lift lets the next pinch continue from the current
                // zoom rather than restart.
                pinchBaseZoom = zoomLevel;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activeArea == null) { // not init
                    break;
                }
                // Negative when the fingers close, so pinching in lowers the zoom below the base.
                Double span = RateUtil.getFingerSpacing(event) - pinchStartDistance;

                int width = v.getWidth();
                int height = v.getHeight();
                Double re = Math.sqrt(width * width + height * height);

                zoomLevel = (span / re) * maxZoom + pinchBaseZoom;
                if (zoomLevel > maxZoom) {
                    zoomLevel = maxZoom;
                } else if (zoomLevel <= 1) {
                    zoomLevel = 1;
                }

                int centerX = activeArea.centerX();
                int centerY = activeArea.centerY();

                double minX = (activeArea.width() / zoomLevel / 2);
                double mixY = (activeArea.height() / zoomLevel / 2);

                cropRegion.top = (int) (centerY - mixY);
                cropRegion.left = (int) (centerX - minX);
                cropRegion.right = (int) (centerX + minX);
                cropRegion.bottom = (int) (centerY + mixY);

                Logger.debug("zoom: ", zoomLevel, maxZoom, cropRegion);
                //设置camer的预览区域
                requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                updatePreview();
            }
        }
        return true;
    }

    /**
     * Clears flashOn because the new device starts from a fresh request without torch.
     * Characteristics are read synchronously before the asynchronous open, so they are ready when
     * onOpened builds the session. Callbacks go to backgroundHandler, so this must run after
     * onResume creates it, and any failure is only printed.
     */
    @SuppressLint("MissingPermission")
    private void openCamera(String id) {
        Logger.debug("open camera id..", id);
        flashOn = false;
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            characteristics = manager.getCameraCharacteristics(id);
            manager.openCamera(id, cameraStateCallback, backgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the shared builder as the repeating request. Any exception, including a null
     * captureSession, is caught and reported as false, and toggleFlash relies on that result.
     */
    private boolean updatePreview() {
        try {
            captureSession.setRepeatingRequest(requestBuilder.build(), captureCallback, backgroundHandler);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveImage(byte[] data, int rota, File file) {
        RateUtil.saveImage(data, rota, file);
    }

    public boolean isBackCamera() {
        return BACK_CAMERA_ID.equals(cameraId);
    }

    /**
     * Ignored while the screen is locked or before the delayed setup in onViewCreated has created
     * the overlay. Progress 0 is raised to 1, so window brightness is 1/255; 128 gives about 0.50.
     * The overlay's black alpha is 255 minus brightness, so 255 makes it fully transparent, and -1
     * hands window brightness back to the system setting.
     */
    private void applyBrightness(@IntRange(from = 0, to = 255) int brightness) {
        if (screenLocked || brightnessOverlay == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (brightness == -1) {
            layoutParams.screenBrightness = -1;
        } else {
            layoutParams.screenBrightness = (float) (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(layoutParams);
        brightnessOverlay.setBackgroundColor(Color.argb(255 - brightness, 0, 0, 0));
    }

    /**
     * The session is closed before its device and the reader after both; the zoom state is reset
     * so the next session starts uncropped.
     */
    private void releaseCamera() {
        captureSession = RateUtil.close(captureSession);
        cameraDevice = RateUtil.close(cameraDevice);
        imageReader = RateUtil.close(imageReader);
        activeArea = null;
        cropRegion = null;
        pinchBaseZoom = 0;
    }

    /**
     * Needs stored characteristics, an open device and an available texture, and otherwise returns
     * without error. The JPEG and preview sizes are both picked for the same aspect ratio, and the
     * reader is closed and recreated on every call. The view's aspect ratio gets the preview
     * height and width in the opposite order from the buffer size.
     */
    private void createPreviewSession() throws CameraAccessException {
        if (characteristics == null || cameraDevice == null || !textureView.isAvailable()) {
            return;
        }

        StreamConfigurationMap afc = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (afc == null) {
            return;
        }

        if (aspectRate == 0) {
            aspectRate = RateUtil.getRatio(3, getResources());
        }
        Size optimalSize = RateUtil.chooseOptimalSize(aspectRate, afc.getOutputSizes(ImageFormat.JPEG));
        // choose appropriate preview size to ensure preview the full content
        Size optimalPreviewSize = RateUtil.chooseOptimalSize(aspectRate, afc.getOutputSizes(SurfaceTexture.class));

        // for taking pictures.
        imageReader = RateUtil.close(imageReader);
        imageReader = ImageReader.newInstance(optimalSize.getWidth(), optimalSize.getHeight(), ImageFormat.JPEG, 2);
        imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);

        Logger.info(optimalSize, optimalPreviewSize);

        textureView.setAspectRatio(optimalPreviewSize.getHeight(), optimalPreviewSize.getWidth());
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // we configure the size of default buffer to be the size of camera preview we want.
        texture.setDefaultBufferSize(optimalPreviewSize.getWidth(), optimalPreviewSize.getHeight());

        // for preview screen
        Surface previewSurface = new Surface(texture);

        // Both surfaces must be listed at creation; the repeating preview request targets only the
        // preview surface, and only takePicture targets the reader.
        cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                Logger.error("create session failed...");
            }

            @Override
            public void onConfigured(@NonNull CameraCaptureSession session) {
                // The camera is already closed
                if (cameraDevice == null) {
                    return;
                }
                // Any earlier session is closed before it is replaced, so only one stays
                // referenced.
                if (captureSession != null) {
                    RateUtil.close(captureSession);
                }
                captureSession = session;
                try {
                    // A fresh template builder drops any earlier focus, zoom, exposure or flash
                    // settings, so all of them start over with each session.
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    requestBuilder.addTarget(previewSurface);
                    updatePreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, backgroundHandler);
    }

    /**
     * Does nothing before the view exists; otherwise it detaches both bars from the fragment's
     * root layout.
     */
    public void removeSeekBars() {
        ViewGroup viewGroup = (ViewGroup) getView();
        if (viewGroup == null) {
            return;
        }

        viewGroup.removeView(brightnessBar);
        viewGroup.removeView(exposureBar);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Created here but enabled only in onResume and disabled in onPause.
        orientationListener = new CameraOrientationListener(getActivity());

        lockTips = view.findViewById(R.id.lock_tips);
        touchDrawView = view.findViewById(R.id.touch_view);
        textureView = view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        textureView.setOnTouchListener(this);

        brightnessBar = view.findViewById(R.id.seek_bar_bright);
        brightnessBar.setOnSeekBarChangeListener(seekBarListener);

        exposureBar = view.findViewById(R.id.seek_bar_exposure);
        exposureBar.setOnSeekBarChangeListener(seekBarListener);

        // Runs on the UI thread 2000 ms later and is skipped if no camera has been opened or the
        // activity is gone. The exposure bar gets max equal to upper minus lower and progress
        // minus lower, which is zero compensation; [-12, 12] gives max 24 and progress 12. A
        // full-screen overlay (-1 being MATCH_PARENT) is then added over the activity content, and
        // until this runs applyBrightness returns early.
        textureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (characteristics == null || activity == null || activity.isFinishing()) {
                    return;
                }
                Range<Integer> rangeExposure = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                if (rangeExposure != null) {
                    int min = rangeExposure.getLower();
                    int max = rangeExposure.getUpper();
                    int range = max - min;

                    Logger.info(max, min, range);
                    exposureBar.setAlpha(1);
                    exposureBar.setMax(range);
                    exposureBar.setProgress(0 - min);
                }
                brightnessBar.setProgress(RateUtil.getScreenBrightness(activity));
                int width = textureView.getWidth();
                // Shifts the brightness bar right by half of the view width minus the bar's
                // height.
                brightnessBar.animate()
                        .translationX((width - brightnessBar.getHeight()) / 2)
                        .alpha(1)
                        .setDuration(1);

                brightnessOverlay = new View(activity);
                // Routing overlay touches to onTouch lets the lock swallow them.
                brightnessOverlay.setOnTouchListener(CameraFragment.this);
                activity.getWindow().addContentView(brightnessOverlay, new FrameLayout.LayoutParams(-1, -1));
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        orientationListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while its handler thread is still alive, then the thread is
        // stopped; if join is interrupted, backgroundThread keeps its reference.
        releaseCamera();
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        backgroundHandler = null;
        orientationListener.disable();
    }

    /**
     * The thread and handler are created before openCamera because the camera callbacks are posted
     * to that handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        backgroundThread = new HandlerThread("CameraThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        orientationListener.enable();
        openCamera(cameraId);
    }

    /**
     * Sends one still capture aimed only at the reader, using the torch mode that matches flashOn
     * and the current pinch crop. The bytes arrive later through imageAvailableListener, and the
     * call is a no-op until a session exists.
     */
    @Override
    public void takePicture() {
        if (captureSession == null || cameraDevice == null) {
            return;
        }
        try {
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchCamera() {
        // Flips between the two ids and releases the current device. It reopens at once only when
        // the texture is already available; otherwise it re-registers the texture listener.
        if (cameraId.equals(FRONT_CAMERA_ID)) {
            cameraId = BACK_CAMERA_ID;
        } else {
            cameraId = FRONT_CAMERA_ID;
        }
        releaseCamera();
        if (textureView.isAvailable()) {
            openCamera(cameraId);
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Applies the opposite torch mode and flips flashOn only if the request was accepted; on
     * failure flashOn is forced to false. The returned value is the new state: off, then a
     * successful toggle, gives true.
     */
    @Override
    public boolean toggleFlash() {
        if (captureSession == null || requestBuilder == null) {
            return false;
        }

        requestBuilder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_OFF : CaptureRequest.FLASH_MODE_TORCH);
        if (!updatePreview()) {
            flashOn = false;
        } else {
            flashOn = !flashOn;
        }
        return flashOn;
    }

    @Override
    public boolean isScreenLocked() {
        return screenLocked;
    }


    /**
     * While locked, the tips view shows, the overlay consumes touches and brightness changes are
     * ignored; a toast reports each change.
     */
    @Override
    public void toggleScreenLock() {
        screenLocked = !screenLocked;
        if (screenLocked) {
            lockTips.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "您开启了锁屏功能", Toast.LENGTH_SHORT).show();
        } else {
            lockTips.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "您关闭了锁屏功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each mode is turned into a ratio and then into the best JPEG size, and the sizes are joined
     * as WxH separated by commas, with the trailing comma dropped. An empty string is returned for
     * no modes, no characteristics or no stream map.
     */
    @Override
    public String getPictureSizes(int... whichMode) {
        if (whichMode == null || whichMode.length == 0) {
            return "";
        }

        if (characteristics == null) {
            return "";
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return "";
        }
        Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);

        StringBuilder builder = new StringBuilder();
        for (int mode : whichMode) {
            Size temp = RateUtil.chooseOptimalSize(RateUtil.getRatio(mode, getResources()), sizes);
            builder.append(temp.getWidth()).append("x").append(temp.getHeight()).append(",");
        }

        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : builder.toString();
    }

    @Override
    public int getNumberOfCameras() {
        // Counts cameras through the older android.hardware.Camera API, not Camera2.
        return Camera.getNumberOfCameras();
    }

    /**
     * @param rateMode {@link RateUtil}
     */
    @Override
    public void setCameraRate(int rateMode) {
        // The ratio is stored for the next createPreviewSession. With no open device, storing it
        // is all that happens; otherwise the camera is released and reopened, or it waits for the
        // texture.
        aspectRate = RateUtil.getRatio(rateMode, getResources());

        // already released.
        if (cameraDevice == null) {
            return;
        }
        releaseCamera();
        if (textureView.isAvailable()) {
            openCamera(cameraId);
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void setDoubleClick(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The overlay consumes touches only while locked and otherwise lets them pass through;
        // every other view goes to focus and zoom handling.
        if (v == brightnessOverlay) {
            return screenLocked;
        } else {
            return handleTouch(v, event);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera2_fragment, container, false);
    }

    @Override
    public void setImageListener(ImageListener listener) {
        imageListener = listener;
    }

    /**
     * @see android.view.OrientationEventListener
     */
    public class CameraOrientationListener extends OrientationEventListener {
        /**
         * 上一次的 orientation
         */
        private int orientationIndex;

        public CameraOrientationListener(Context context) {
            super(context);
        }

        /**
         * Maps the last device angle to a rotation. Above 325 or up to 45 gives 90 for the back
         * camera and 270 for the front; up to 135 gives 180; above 225 gives 0; the band in
         * between gives 270 back and 90 front. For example, 100 gives 180, and before any event
         * the stored 0 falls in the first band.
         */
        private int computeDisplayRotation() {
            if (orientationIndex > 325 || orientationIndex <= 45) {
                return isBackCamera() ? 90 : 270;
            }
            if (orientationIndex <= 135) {
                return 180;
            }
            if (orientationIndex > 225) {
                return 0;
            }
            return isBackCamera() ? 270 : 90;
        }

        @Override
        public void onOrientationChanged(int index) {
            // Unknown readings are skipped so the last known angle stays in use.
            if (index == ORIENTATION_UNKNOWN) {
                Logger.debug("orientations", index);
                return;
            }

            orientationIndex = index;
        }
    }

}
