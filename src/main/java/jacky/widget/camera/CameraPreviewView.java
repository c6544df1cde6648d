/*
 * Hosts a camera preview on a black FrameLayout and handles every touch, gesture and control on
 * top of it. The inner surface view opens the camera when its surface is created, sizes pictures
 * and preview to the chosen aspect ratio, and releases the camera when the surface is destroyed.
 * The outer view routes single taps to tap-to-focus or a double-click listener, and multi-finger
 * gestures to zoom. It also runs an exposure bar, a vertical screen-brightness bar and a screen
 * lock. The previewEnabled flag pauses after each shot and resumes on restart. Children are
 * stacked in the order they are added: preview, touch ring, exposure bar, then brightness bar,
 * lock text and a full-size dimming mask.
 */
package jacky.widget.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;
import com.google.android.material.snackbar.Snackbar;

import com.zenvatro.log.Logger;
import common.util.view.DensityUtil;

import h.a.ZoomGestureDetector;
import kit.widget.camera.CameraController;
import h.b.n.DoubleClickListener;
import h.b.n.FrameRateUtil;
import kit.widget.camera.ImageListener;
import h.b.n.RateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 预览布局
 * </pre>
 */

@SuppressWarnings("deprecation")
public class CameraPreviewView extends FrameLayout implements CameraController {
    /**
     * Camera facing to open: 0 is Camera.CameraInfo.CAMERA_FACING_BACK and 1 is
     * CAMERA_FACING_FRONT. openCamera compares it with CameraInfo.facing.
     */
    public int cameraFace = 0;
    public CameraSurfaceView previewView;
    /**
     * While true, dispatchTouchEvent swallows every touch and setScreenBrightness does nothing.
     */
    public boolean locked;
    /**
     * When true, configureCamera resizes the surface view to the preview's aspect ratio and
     * centres it.
     */
    public boolean photoMode;
    /**
     * Target width/height ratio for picture and preview sizes. Zero means unset, and
     * configureCamera then replaces it with the ratio for key 3.
     */
    private float rate;

    public OrientationListener orientationListener;
    public TextView lockText;
    public TouchDrawView touchDrawView;
    public ImageListener imageListener;
    private DoubleClickListener doubleClickListener;
    public View lockMask;
    /**
     * Filled by surfaceChanged with the surface size in pixels. calculateFocusRect divides touch
     * coordinates by it.
     */
    public Point viewSize;
    public ZoomGestureDetector zoomDetector;
    public SeekBar brightnessBar;
    public SeekBar exposureBar;

    public CameraPreviewView(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public CameraPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CameraPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Only index 0 of the styleable is read, as a boolean that defaults to false, and the
        // array is recycled right after.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.w);
        photoMode = typedArray.getBoolean(0, false);
        typedArray.recycle();
        setBackgroundColor(Color.BLACK);
        orientationListener = new OrientationListener(context);
        zoomDetector = new ZoomGestureDetector(context);
        // The add order fixes the drawing order: the preview is at the bottom and the touch ring
        // is drawn over it.
        addView(previewView = new CameraSurfaceView(context));
        addView(touchDrawView = new TouchDrawView(context));
        exposureBar = new SeekBar(context);
        exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CameraSurfaceView previewView = CameraPreviewView.this.previewView;
                if (previewView == null) return;

                Camera.Parameters parameters = previewView.getParameters();
                if (parameters == null) return;

                // Progress runs from 0 to max minus min, so adding the minimum maps it back to a
                // compensation value. With min -12 and max 12, progress 12 gives compensation 0.
                int exposure = progress + parameters.getMinExposureCompensation();
                parameters.setExposureCompensation(exposure > parameters.getMaxExposureCompensation() ? parameters.getMaxExposureCompensation() : exposure);
                CameraPreviewView.this.previewView.setParameters(parameters);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2px(context, 50);
        addView(exposureBar, params);
        viewSize = new Point();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The orientation sensor runs only while the view is attached, so computeRotation reports
        // the last angle seen while attached.
        orientationListener.enable();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationListener.disable();
    }

    // 获取照片的旋转角度
    public class OrientationListener extends OrientationEventListener {
        /**
         * Last known device angle in degrees, 0 to 359. It starts at 0 and keeps its old value
         * when the sensor reports an unknown angle.
         */
        private int orientation;

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                Logger.verbose("orientations", orientation);
                return;
            }
            this.orientation = orientation;
        }

        /**
         * Picks the rotation to pass with a JPEG from the device angle, with front and back
         * swapped for the near-upright and upside-down ranges. Angle 10 gives 90 on the back
         * camera and 270 on the front. Angle 90 gives 180, angle 180 gives 270 on the back camera,
         * and angle 300 gives 0.
         */
        private int computeRotation() {
            int compute;
            if (orientation > 325 || orientation <= 45) {
                compute = isBackCamera() ? 90 : 270;
            } else if (orientation <= 135) {
                compute = 180;
            } else if (orientation <= 225) {
                compute = isBackCamera() ? 270 : 90;
            } else {
                compute = 0;
            }
            return compute;
        }
    }

    /**
     * 初始化控制亮度的SeekBar
     */
    private void initBrightnessBar(Context context) {
        // This is -1 when the system setting is missing. setProgress then clamps the bar to 0.
        final int brightness = getActivityBrightness();
        String text = "current bright : " + brightness;
        brightnessBar = new SeekBar(context);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(brightness);
        // The bar stays fully transparent until showBrightnessBar runs one second later.
        brightnessBar.setAlpha(0);
        brightnessBar.postDelayed(this::showBrightnessBar, 1000);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyBrightness(CameraPreviewView.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        brightnessBar.setOnTouchListener(new View.OnTouchListener() {
            private long downTime = 0;
            private int progressAtDown;

            // Returning false on DOWN lets the SeekBar handle the press normally. An UP within 200
            // ms of DOWN restores the saved progress and consumes the event, so only a drag
            // changes the brightness.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 短按抬起时恢复按下前的进度，只允许拖动调节
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        progressAtDown = brightnessBar.getProgress();
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - downTime < 200) {
                            brightnessBar.setProgress(progressAtDown);
                            return true;
                        }
                }
                return false;
            }
        });

        // 设置亮度条
        int height = DensityUtil.dp2px(context, 30);
        // -1 is MATCH_PARENT, so the bar spans the full width before it is rotated.
        LayoutParams params = new LayoutParams(-1, height);
        params.gravity = Gravity.CENTER;
        addView(brightnessBar, params);

        // 设置亮度条位置
        int width = getResources().getDisplayMetrics().widthPixels;
        // Rotating by -90 stands the bar upright around its centre. The shift then moves that
        // centre from mid-width to half a bar thickness from the right edge. With width 1080 px
        // and height 90 px the shift is 495, so the bar covers x 990 to 1080.
        brightnessBar.animate().rotation(-90).translationX((width - height) >> 1).setDuration(1);
    }

    /**
     * show tune view
     */
    private void showBrightnessBar() {
        brightnessBar.setAlpha(1);
    }

    private static void applyBrightness(CameraPreviewView view, int progress) {
        view.setScreenBrightness(progress);
    }

    /**
     * Try to set current activity brightness.
     */
    private void setScreenBrightness(@IntRange(from = 0, to = 255) int brightness) {
        // A locked screen ignores brightness changes even if a drag gets through.
        if (locked) return;

        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A window screenBrightness of -1 hands control back to the system setting. Any other
        // value is scaled to 0..1, with 0 raised to 1 so the window never goes fully dark. For
        // example, 128 becomes about 0.502.
        if (brightness == -1) {
            layoutParams.screenBrightness = -1;
        } else {
            layoutParams.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255.0f;
        }
        window.setAttributes(layoutParams);

        // update a opacity mask view.
        lockMask.setBackgroundColor(Color.argb(255 - brightness, 0, 0, 0));
    }

    /**
     * Try to get current activity brightness, return -1 if the setting is not found.
     *
     * @return current activity brightness.
     */
    private int getActivityBrightness() {
        // Stays -1 when the setting cannot be read. The exception is printed rather than thrown.
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 保存状态
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the parent state in a Bundle next to photo_mode. onRestoreInstanceState relies on
        // this exact shape.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_data", super.onSaveInstanceState());
        bundle.putBoolean("photo_mode", photoMode);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This assumes the state is the Bundle built by onSaveInstanceState. The parent state is
        // unwrapped before it is passed up.
        Bundle bundle = (Bundle) state;
        state = bundle.getParcelable("super_data");
        photoMode = bundle.getBoolean("photo_mode");
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Context context = getContext();

        // The framework calls onFinishInflate only when the view comes from XML. So the brightness
        // bar, lock text and mask exist only in that case, yet setScreenBrightness and
        // toggleScreenLock use them.
        initBrightnessBar(context);

        lockText = new TextView(context);
        lockText.setText("屏幕锁定");
        lockText.setVisibility(GONE);
        lockText.setGravity(Gravity.CENTER);
        lockText.setTextColor(Color.WHITE);
        lockText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v_lock, 0, 0);
        LayoutParams params = new LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        addView(lockText, params);

        lockMask = new View(context);
        // Added last with default FrameLayout params, so it fills the view and draws over every
        // other child.
        addView(lockMask);
    }

    @Override
    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public void setDoubleClick(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    @Override
    public void takePicture() {
        // Does nothing while the preview is paused or no camera is open. The callback hands the
        // JPEG bytes and the current rotation to the listener, then resumes the preview so the
        // next shot can be taken.
        previewView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (imageListener != null)
                    imageListener.onImage(data, orientationListener.computeRotation());
                /**恢复预览，取消暂停预览状态，以便可以继续拍照*/
                CameraPreviewView.this.restartPreview();
            }
        });
    }

    private void restartPreview() {
        previewView.restartPreview();
    }

    @Override
    public void switchCamera() {
        // Flips between 0 and 1, that is, between back and front.
        int cameraFace = (this.cameraFace == 0 ? 1 : 0);
        // open目标摄像头
        previewView.openCamera(cameraFace, previewView.getHolder());
        // openCamera releases the camera that is open now before it opens the requested face.
        this.cameraFace = cameraFace;
    }

    @Override
    public boolean toggleFlash() {
        return previewView.toggleFlash();
    }

    @Override
    public boolean isScreenLocked() {
        return locked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true while locked consumes the event before any child or onTouchEvent sees it.
        return locked || super.dispatchTouchEvent(ev);
    }

    @Override
    public void toggleScreenLock() {
        // The assignment flips locked first, and the branch then follows the new value.
        if (locked = !locked) {
            lockText.setVisibility(VISIBLE);
            Toast.makeText(getContext(), "您开启了锁屏功能", Toast.LENGTH_SHORT).show();
        } else {
            lockText.setVisibility(GONE);
            Toast.makeText(getContext(), "您关闭了锁屏功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置拍照比例，此方法会影响预览大小
     */
    @Override
    public void setCameraRate(int rate) {
        this.rate = RateUtil.getRatio(rate, getResources());
        // 打开摄像头，初始化\适配宽高
        if (previewView.camera == null) return;
        previewView.openCamera(cameraFace, previewView.getHolder());
    }

    /**
     * 获取各拍照比例对应的照片尺寸，以逗号分隔
     */
    @Override
    public String getPictureSizes(int... rates) {
        // Returns an empty string for no ratios or when parameters cannot be read, for example
        // when no camera is open.
        if (rates == null || rates.length == 0) return "";
        Camera.Parameters parameters = previewView.getParameters();
        if (parameters == null) return "";

        // 获取照片支持的所有尺寸
        List<Camera.Size> size = parameters.getSupportedPictureSizes();
        StringBuilder text = new StringBuilder();
        for (int rate : rates) {
            // Picks the tallest supported picture size within 0.2 of each ratio. If none matches,
            // it uses the first size the camera lists.
            Camera.Size tempSize = previewView.findBestSize(size, RateUtil.getRatio(rate, getResources()));
            if (tempSize == null) {
                tempSize = size.get(0);
            }
            text.append(tempSize.width).append("x").append(tempSize.height).append(",");
        }
        // Drops the trailing comma, so two ratios give a string like "WxH,WxH".
        return text.length() > 0 ? text.substring(0, text.length() - 1) : text.toString();
    }

    public Camera getCamera() {
        return previewView.camera;
    }

    public int getFrameRate() {
        Camera.Parameters parameters = previewView.getParameters();
        // Falls back to 20 when no camera is open or parameters cannot be read.
        if (parameters == null) return 20;
        return FrameRateUtil.chooseFrameRate(parameters.getSupportedPreviewFrameRates());
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * <pre>
     * 内置类，用来操作摄像头：打开、释放、拍照、配置摄像头状态、确定SurfaceView的大小、手动聚焦
     * </pre>
     */
    public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

        /**
         * 代表正在预览中，预览和拍照都需要开启，拍照后会暂停变为false
         */
        private boolean previewEnabled;
        /**
         * The open camera, or null before surfaceCreated, after surfaceDestroyed, or after
         * openCamera fails.
         */
        private Camera camera;

        public CameraSurfaceView(Context context) {
            super(context);
            // The flag starts true and is cleared by takePicture. openCamera and restartPreview
            // set it back, and takePicture, focusAt and autoFocus2 all check it.
            previewEnabled = true;
            initHolder(context, null);
        }

        private void initHolder(Context context, AttributeSet attrs) {
            SurfaceHolder holder = getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.trace("surfaceCreated");
            // 打开摄像头，初始化、适配宽高
            openCamera(cameraFace, surfaceHolder);

            Camera.Parameters parameters = this.getParameters();
            if (parameters == null) return;

            // init exposure bar.
            int minExposure = parameters.getMinExposureCompensation();
            int maxExposure = parameters.getMaxExposureCompensation();
            // With min -12 and max 12 the bar gets max 24 and starts at 12, which means
            // compensation 0.
            int progress = maxExposure - minExposure;
            Logger.info(maxExposure, minExposure, progress);
            exposureBar.setMax(progress);
            exposureBar.setProgress(0 - minExposure);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            Logger.debug("surfaceChanged", width, height);
            viewSize.set(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Stops and releases the camera when the surface goes away. The next surfaceCreated
            // opens it again.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            Logger.trace("surfaceDestroyed");
        }

        /**
         * Returns early and logs if the holder is null. Otherwise it releases any open camera and
         * opens the first one whose facing equals id.
         */
        public void openCamera(int id, SurfaceHolder holder) {
            Logger.verbose("switchCamera", id);
            if (holder == null) {
                Logger.error("surfaceHolder is null");
                return;
            }
            try {
                // 释放资源
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }

                // 获取对应的Camera.CameraInfo
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numberOfCameras = getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    // 遍历查找是否有和打开的相机信息匹配
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == id) {
                        // 打开相机
                        camera = Camera.open(i);
                        break;
                    }
                }
                if (camera == null)
                    camera = Camera.open();
            } catch (Exception e) {
                Logger.error(e);
                // On an open failure, the error is shown in a Snackbar and camera stays null, so
                // later calls on this view do nothing.
                Snackbar.make(this,
                        "摄像头启动失败，请检测是否有开启相机权限。" +
                                e.getMessage(),
                        Snackbar.LENGTH_LONG)

                        .show();
                return;
            }
            // 设置预览方向
            camera.setDisplayOrientation(90);

            try {
                camera.setPreviewDisplay(holder);

                // config the camera
                configureCamera(id == Camera.CameraInfo.CAMERA_FACING_BACK);

                // 开启预览
                camera.startPreview();
                previewEnabled = true;
                // Focus is requested 500 ms after the preview starts. autoFocus2 skips it if the
                // camera is gone by then.
                CameraPreviewView.this.postDelayed(() -> refocus(), 500);
            } catch (Exception e) {
                Logger.error(e);
                // 释放资源，关闭连接
                camera.release();
                camera = null;
            }
        }

        /**
         * 配置摄像头属性：聚焦模式，拍照、预览比例
         */
        private void configureCamera(boolean isBackCamera) {
            if (camera == null) return;
            // 设置预览比例为标准屏
            if (CameraPreviewView.this.rate == 0) {
                CameraPreviewView.this.rate = RateUtil.getRatio(3, getResources());
            }

            Camera.Parameters parameters = getParameters();
            if (parameters == null) return;
            // 后置摄像头设置自动聚焦模式
            if (isBackCamera) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // 设置照片格式为常规的Jpeg
            parameters.setPictureFormat(ImageFormat.JPEG);

            // 设置照片最大尺寸，这张照片就是直接输出的byte[]的大小
            Size picSize = findBestSize(parameters.getSupportedPictureSizes(), CameraPreviewView.this.rate);
            if (picSize != null) {
                parameters.setPictureSize(picSize.width, picSize.height);
                Logger.debug("picture size:", picSize.width, picSize.height);
            }

            // 配置预览尺寸大小
            Size prevSize = findBestSize(parameters.getSupportedPreviewSizes(), CameraPreviewView.this.rate);
            if (prevSize != null) {
                parameters.setPreviewSize(prevSize.width, prevSize.height);

                // 拍照模式下按预览尺寸的比例调整高度，并使SurfaceView居中
                if (photoMode) {
                    // The view's height is set to its width times the preview's width/height
                    // ratio, because the preview is turned by 90 degrees. A 1920x1080 preview in a
                    // 1080 px wide view gives height 1920.
                    float previewRate = prevSize.width * 1.0f / prevSize.height;
                    LayoutParams layoutParams = ((LayoutParams) getLayoutParams());
                    int previewWidth = CameraPreviewView.this.getMeasuredWidth();
                    layoutParams.height = (int) (previewWidth * previewRate);
                    layoutParams.gravity = Gravity.CENTER;
                    setLayoutParams(layoutParams);
                    Logger.debug(previewWidth, layoutParams.height, previewRate);
                }

                Logger.debug("preview size:", prevSize.width, prevSize.height);
            }

            // 实际操作
            setParameters(parameters);

            // Zoom support is only logged here. ZoomGestureDetector does the zooming.
            if (parameters.isZoomSupported()) {
                Logger.debug("max zoom", parameters.getMaxZoom());
            }
        }

        /**
         * Stopping before starting restarts the preview after takePicture froze it, and sets
         * previewEnabled again. Failures are only logged.
         */
        public void restartPreview() {
            if (camera == null) return;
            try {
                // 先暂停预览 再启动预览
                camera.stopPreview();
                camera.startPreview();
                previewEnabled = true;
            } catch (Exception e) {
                Logger.trace(e);
            }
        }

        /**
         * Returns true only when the mode was "off" and is now "torch". Any other mode is switched
         * to "off", and false is returned.
         */
        public boolean toggleFlash() {
            if (camera == null)
                return false;
            Camera.Parameters parameters = getParameters();
            if (parameters == null)
                return false;
            boolean on = false;
            if ("off".equals(parameters.getFlashMode())) {
                on = true;
                parameters.setFlashMode("torch");
            } else {
                parameters.setFlashMode("off");
            }
            setParameters(parameters);
            return on;
        }

        public boolean hasFlash() {
            if (camera == null)
                return false;
            Camera.Parameters parameters = getParameters();
            if (parameters == null) {
                return false;
            }
            // True for any flash mode other than "off".
            return !"off".equals(parameters.getFlashMode());
        }

        /**
         * 找到最适合的尺寸
         */
        public Size findBestSize(List<Size> sizes, float rate) {
            // Keeps the matching size with the greatest height. Because the test is >=, a later
            // size of equal height wins. For 1280x720, 1920x1080 and 640x480 with ratio 1.78, it
            // returns 1920x1080. It returns null when none matches.
            Size bestSize = null;
            int BIG = 0;
            for (Size size : sizes) {
                if (size.height >= BIG && isRatioMatch(size, rate)) {
                    bestSize = size;
                    BIG = size.height;
                }
            }
            return bestSize;
        }

        private boolean isRatioMatch(Size size, float rate) {
            // A size matches when its width/height ratio is within 0.2 of rate. 1920x1080 (1.78)
            // matches 1.78, and 1600x1200 (1.33) does not.
            return Math.abs((size.width * 1.f / size.height) - rate) <= 0.2;
        }

        public void takePicture(Camera.PictureCallback callback) {
            // Clearing previewEnabled before the call stops a second shot until the preview
            // restarts.
            if (camera != null && previewEnabled) {
                previewEnabled = false;
                camera.takePicture(null, null, callback);
            }
        }

        /**
         * Uses a 300-unit focus area and a 450-unit metering area, each with the top weight 1000.
         * Each area is set only if the camera supports at least one. Then auto focus runs.
         */
        public void focusAt(float touchX, float touchY) {
            if (!previewEnabled || camera == null) return;
            Rect focusRect = calculateFocusRect(viewSize, touchX, touchY, 1f);
            Rect meterRect = calculateFocusRect(viewSize, touchX, touchY, 1.5f);

            Camera.Parameters parameters = getParameters();
            if (parameters == null) return;
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meterRect, 1000));
                parameters.setMeteringAreas(meteringAreas);
            }
            setParameters(parameters);
            autoFocus2(this);
        }

        /**
         * Returns null when no camera is open or the camera throws. Every caller checks for null.
         */
        private Camera.Parameters getParameters() {
            if (camera == null) return null;
            Camera.Parameters parameters = null;
            try {
                parameters = camera.getParameters();
            } catch (Exception e) {
                Logger.trace(e);
            }
            return parameters;
        }

        /**
         * Exceptions from rejected parameters are logged and dropped, so the camera keeps its
         * previous settings.
         */
        private void setParameters(Camera.Parameters parameters) {
            if (camera == null) return;
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                Logger.trace(e);
            }
        }

        /**
         * Converts view pixels to the camera area space of -1000..1000 on each axis. The preview is
         * shown turned by 90 degrees, so the view's y runs along the sensor's x and the view's x
         * against the sensor's y. On a 1080 px wide view a touch at x 540 maps to 0, and a
         * 300-wide area spans -150..150. Areas at an edge shrink to half.
         */
        private Rect calculateFocusRect(Point size, float touchX, float touchY, float coefficient) {
            // Yields 300 for coefficient 1 and 450 for 1.5.
            final int areaSize = Float.valueOf(300 * coefficient).intValue();
            int centerX = (int) (touchY / size.y * 2000 - 1000);
            int centerY = (int) (1000 - touchX / size.x * 2000);
            int left = clamp(centerX - areaSize / 2, -1000, 1000);
            // The right and bottom edges are measured from the already clamped left and top. So
            // only an area pushed past +1000 loses width.
            int right = clamp(left + areaSize, -1000, 1000);
            int top = clamp(centerY - areaSize / 2, -1000, 1000);
            int bottom = clamp(top + areaSize, -1000, 1000);
            return new Rect(left, top, right, bottom);
        }

        private int clamp(int x, int min, int max) {
            // Values at or above max return max, and values below min return min. clamp(1200,
            // -1000, 1000) gives 1000.
            return x < max ? Math.max(x, min) : max;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }

        private void refocus() {
            autoFocus2(this);
        }
    }

    /**
     * 封装一层
     */
    public void autoFocus2(Camera.AutoFocusCallback callback) {
        // Skips focusing while the preview is paused or no camera is open. Exceptions from
        // autoFocus are logged rather than thrown.
        if (!previewView.previewEnabled || previewView.camera == null) return;
        try {
            previewView.camera.autoFocus(callback);
        } catch (Exception e) {
            Logger.trace(e);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return previewView.getHolder();
    }

    public boolean isBackCamera() {
        return cameraFace == 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For one pointer, it acts only on DOWN but returns true so the rest of the gesture keeps
        // coming here. A DOWN inside the still-visible focus ring counts as a double click. Any
        // other DOWN draws the ring and focuses there. Two or more pointers go to the zoom
        // detector.
        int pointerCount = event.getPointerCount();
        if (pointerCount == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                if (touchDrawView.isInTouchArea(x, y)) {
                    if (doubleClickListener != null) {
                        doubleClickListener.onDoubleClick();
                    }
                } else {
                    touchDrawView.showTouchAt(x, y);
                    previewView.focusAt(x, y);
                }
            }
            return true;
        } else if (pointerCount >= 2) {
            return zoomDetector.handleZoom(previewView.camera, event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Follows hasFlash, so any mode other than "off" counts as on.
     */
    public boolean isFlashOn() {
        return previewView.hasFlash();
    }

    /**
     * Unlike toggleScreenLock, this sets the lock without showing lockText, and it removes both bars
     * from the layout.
     */
    public void lock() {
        locked = true;
        removeView(brightnessBar);
        removeView(exposureBar);
    }
}
