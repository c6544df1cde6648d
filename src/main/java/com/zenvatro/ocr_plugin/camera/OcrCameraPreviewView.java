/*
 * Shows a live camera preview through the legacy android.hardware.Camera API, inside a FrameLayout
 * that stacks a SurfaceView, a focus-ring overlay and, in professional mode, a dimming view and a
 * vertical brightness bar. When the surface is created, the inner view opens the camera for
 * mCurCameraFace, picks picture and preview sizes, resizes itself to the preview aspect and starts
 * the preview. It also starts a main-thread handler loop that calls autoFocus every autoFocusTime
 * milliseconds until the surface is destroyed. isPreviewActive gates focusing and capture:
 * takePicture clears it, and startPreview must run before the next focus or capture. windowPoint
 * holds the surface size and maps taps to camera areas, and a true isScreenLock swallows every
 * touch.
 */
package com.zenvatro.ocr_plugin.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OcrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 相机预览控件，点击对焦，双击回调；专业模式下支持亮度调节与双指缩放
 */
public class OcrCameraPreviewView extends FrameLayout {
    /**
     * Interval in milliseconds between calls of the repeating autofocus loop, used until
     * setAutoFocusTime changes it.
     */
    public static final int AUTO_FOCUS_TIME_DEFAULT = 1500;
    /**
     * Message code for the handler loop, which reschedules itself each time it runs.
     */
    private static final int START_FOCUS = 2;

    /**
     * Created in initView, so it is set as soon as any constructor returns.
     */
    CameraView mInnerView;

    /**
     * Created only in onFinishInflate when isPrefessional is true; changeAppBrightness tints it
     * black to dim the preview.
     */
    View mLockScreenView;

    TouchDrawView mFocusView;
    SeekBar mSeekBar;

    /**
     * Facing used when the surface is created or checkCameraOpen reopens the camera; the outer
     * switchCamera updates it only after the inner switch has run.
     */
    int mCurCameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
    int mHeightPixels = 0;//选取拍照尺寸时参考的高度，为0时取屏幕高度

    /**
     * Filled in surfaceChanged with the surface size; until then it is (0,0).
     */
    Point windowPoint;//宽高点

    /**
     * Throttle timestamp for pinch moves. Single-finger up or cancel sets it to Long.MAX_VALUE, so
     * time - lastTime is negative and moves cause no zoom until a new second finger resets it.
     */
    long lastTime;
    /**
     * Finger distance at which the last zoom step was applied; sendFocusChange measures changes
     * from here.
     */
    int lastDistance;

    /**
     * Enables the dimming view, the brightness bar and pinch zoom; onFinishInflate reads it, so
     * only a value set by then adds the extra views.
     */
    boolean isPrefessional;
    /**
     * When true, dispatchTouchEvent consumes every event and changeAppBrightness returns early.
     */
    boolean isScreenLock;

    /**
     * One-shot callback, reinstalled each time a camera opens and on each autoFocus, so each focus
     * request delivers at most one frame.
     */
    private PreviewCallback mPreviewCallback;

    private int autoFocusTime = AUTO_FOCUS_TIME_DEFAULT;
    /**
     * Gravity given to the CameraView's layout params in setCameraParam; a negative value skips
     * resizing the preview.
     */
    private int cameraGravity = Gravity.CENTER;

    /**
     * Each of the three constructors ends in initView, so the child views exist whatever inflation
     * path is used.
     */
    public OcrCameraPreviewView(Context context) {
        super(context);
        initView(context, null);
    }

    public OcrCameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OcrCameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Reference size for choosing the picture size only. setCameraParam reads it when a camera
     * opens, so it must be set before that to have an effect; 0 means the screen height.
     */
    public void setHeightPixels(int mHeightPixels) {
        this.mHeightPixels = mHeightPixels;
    }

    /**
     * The camera view is added first and the focus view second, so the ring is drawn above the
     * preview.
     */
    private void initView(Context context, AttributeSet attrs) {
        mInnerView = new CameraView(context);
        addView(mInnerView);

        //focus
        mFocusView = new TouchDrawView(context);
        addView(mFocusView);

        windowPoint = new Point();
    }

    /**
     * Takes effect the next time setCameraParam runs, which is when a camera is opened.
     */
    public void setCameraGravity(int cameraGravity) {
        this.cameraGravity = cameraGravity;
    }

    public int getCameraWidth() {
        // Measured width, so it stays 0 until the first layout pass.
        return mInnerView == null ? 0:mInnerView.getMeasuredWidth();
    }

    public int getCameraHeight(){
        return mInnerView == null ? 0:mInnerView.getMeasuredHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These views are added after the inflated children. The lock view goes in before the seek
        // bar, so the black overlay dims the preview but not the bar.
        if (isPrefessional) {
            Context context = getContext();
            mLockScreenView = new View(context);
            addView(mLockScreenView);

            addSeekBar(context);
        }
    }

    //亮度条
    private void addSeekBar(Context context) {
        // Initial progress is the system brightness setting from 0 to 255, or -1 when the setting
        // cannot be read.
        int curBright = getActivityBrightness();
        Log.d("tag", "current bright : " + curBright);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(255);
        mSeekBar.setProgress(curBright);
        // The bar starts transparent and is made visible after one second, once the rotation below
        // has been applied.
        mSeekBar.setAlpha(0);
        mSeekBar.postDelayed(() -> mSeekBar.setAlpha(1), 1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the programmatic reset in the touch
                // listener, so that reset also restores the old brightness.
                changeAppBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A press shorter than 200 ms counts as a tap. It restores the progress from the press, so
        // tapping the track does not jump the brightness, and returning true consumes that up
        // event.
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            long time = 0;
            int oldProg;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        time = System.currentTimeMillis();
                        oldProg = mSeekBar.getProgress();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - time < 200) {
                            mSeekBar.setProgress(oldProg);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        // Bar thickness of 30 dp in pixels, which also becomes its width once rotated.
        int height = OcrUtil.dip2px(context, 30f);

        FrameLayout.LayoutParams layop = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, height);
        layop.gravity = Gravity.CENTER;
        addView(mSeekBar, layop);

        // Despite its name, this is half the screen width. After the -90 degree rotation about its
        // centre, the bar stands vertically in the middle, and shifting it by half the width minus
        // its thickness moves it toward the right edge. For example, width 1080 and thickness 90
        // gives a shift of 450.
        int screenHeight = getResources().getDisplayMetrics().widthPixels / 2;
        // A duration of 1 ms makes the rotation and shift take effect almost at once.
        mSeekBar.animate().rotation(-90).translationX(screenHeight - height).setDuration(1);
    }

    /**
     * One pointer means tap handling, and two or more in professional mode means pinch zoom.
     * getAction is compared raw for one pointer, and getActionMasked is used for several pointers
     * because pointer actions carry an index.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    // A tap while the ring is still showing and inside its square is a double tap.
                    // Any other tap restarts the ring and focuses on that point.
                    if (mFocusView.isDoubleTap(x, y)) {
                        if (mDoubleTapListener != null) {
                            mDoubleTapListener.onDoubleTap();
                        }
                    } else {
                        mFocusView.invalidate(x, y);
                        mInnerView.focusOnTouch(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    lastTime = Long.MAX_VALUE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    lastTime = Long.MAX_VALUE;
                    break;
            }
            return true;
        } else if (isPrefessional && pointerCount >= 2) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger sets the baseline distance and the throttle clock.
                    lastDistance = distance(event);
                    lastTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_MOVE:
                    long time = System.currentTimeMillis();
                    // Zoom is evaluated at most every 50 ms while moving, so each frame does not
                    // set camera parameters.
                    if (time - lastTime > 50) {
                        lastTime = time;
                        sendFocusChange(distance(event));
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // One last evaluation when a finger lifts, so a quick pinch that fell between
                    // throttled moves still counts.
                    sendFocusChange(distance(event));
                    break;
            }

            return true;
        }
        // Reached only with several pointers when professional mode is off.
        return super.onTouchEvent(event);
    }

    /**
     * Zooms one step only when the distance differs by more than 10 px from the last applied step.
     * The baseline moves only when a step fires, so slow pinches add up: 200 to 215 zooms in and
     * sets 215, then 205 differs by exactly 10 and does nothing.
     */
    private void sendFocusChange(int distance) {
        boolean isFocusIn = distance > lastDistance;
        int dis = Math.abs(distance - lastDistance);
        if (dis > 10) {
            lastDistance = distance;
            mInnerView.changeZoom(isFocusIn);
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1, truncated to int; for example (0,0) and
     * (30,40) give 50.
     */
    private int distance(MotionEvent event) {
        float xFirst = event.getX(0);
        float xSecond = event.getX(1);
        float yFirst = event.getY(0);
        float ySecond = event.getY(1);
        double distance = Math.sqrt((double) (xFirst - xSecond) * (xFirst - xSecond) + (double) (yFirst -
                ySecond) * (yFirst - ySecond));
        int distance2 = (int) (distance);
        return distance2;
    }

    /**
     * Draws the shrinking focus ring. Its radius is both the animation state and the double-tap
     * window for isDoubleTap.
     */
    private class TouchDrawView extends View {
        int X, Y;

        int radius;

        Paint paint;

        public TouchDrawView(Context context) {
            super(context);
            paint = initPaint();
        }

        /**
         * A radius of 0 draws nothing. Each draw steps the radius 100, 85, 70 at 150 ms intervals,
         * then sets it to 0 and redraws after 800 ms. The ring at 70 stays visible for those 800
         * ms, but radius already reads 0, so the double-tap window closes about 300 ms after the
         * tap.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (radius == 0) {
                return;
            }
            canvas.drawCircle(X, Y, radius, paint);

            if (radius == 100) {
                radius = 85;
                postInvalidateDelayed(150);
            } else if (radius == 85) {
                radius = 70;
                postInvalidateDelayed(150);
            } else if (radius == 70) {
                radius = 0;
                postInvalidateDelayed(800);
            }
        }

        /**
         * Restarts the animation at radius 100 and redraws only a 240 px square, which holds the
         * largest ring plus its 6 px stroke.
         */
        public void invalidate(float x, float y) {
            radius = 100;
            X = (int) x;
            Y = (int) y;
            this.invalidate(X - 120, Y - 120, X + 120, Y + 120);
        }

        private Paint initPaint() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(6f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(175);
            paint.setColor(Color.WHITE);// 画触摸圆圈颜色
            return paint;
        }

        /**
         * Tests a square of half-side radius, not the circle. Ring (500,500) at 85 and tap
         * (560,440) give offsets of 60 in both axes, so it is a double tap.
         */
        public boolean isDoubleTap(float x, float y) {
            if (radius < 70) {
                return false;
            }
            return Math.abs(x - X) < radius && Math.abs(y - Y) < radius;
        }
    }

    /**
     * Callback for a tap that lands inside the still-visible focus ring.
     */
    public static interface OnDoubleTapListener {
        public void onDoubleTap();
    }

    private OnDoubleTapListener mDoubleTapListener;

    /**
     * Holds one listener; a later call replaces it and null turns double tap off.
     */
    public void setDoubleClick(OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    /**
     * Stored for every later camera open and autofocus. If a camera is already open, it is also
     * installed now as a one-shot callback.
     */
    public void setPreviewCallback(PreviewCallback callback) {
        this.mPreviewCallback = callback;
        if (mInnerView != null && mInnerView.camera != null) {
            mInnerView.camera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * Read when the loop reschedules, so the new interval applies after the pending message fires.
     */
    public void setAutoFocusTime(int milliseconds) {
        autoFocusTime = milliseconds;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Reopens with the current facing when no camera is held, for example after releaseCamera. The
     * facing equals mCurCameraFace, so the inner switch skips its release step.
     */
    public void checkCameraOpen() {
        if (mInnerView.camera == null) {
            mInnerView.switchCamera(mCurCameraFace, mInnerView.getHolder());
        }
    }

    /**
     * mCurCameraFace must change only after the inner call, because the inner switchCamera
     * compares the new face against it to decide whether to release the open camera first.
     */
    public void switchCamera() {
        int face = mCurCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo
                .CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        mInnerView.switchCamera(face, mInnerView.getHolder());
        mCurCameraFace = face;
    }

    /**
     * Ignored without a camera or an active preview; afterwards the preview stays inactive until
     * startPreview.
     */
    public void takePicture(Camera.PictureCallback callback) {
        mInnerView.takePicture(callback);
    }

    public void startPreview() {
        mInnerView.startPreview();
    }

    public void stopPreview() {
        mInnerView.stopPreview();
    }

    /**
     * Releases the camera but leaves the handler loop running; the loop skips focusing while the
     * camera is null.
     */
    public void releaseCamera() {
        mInnerView.release();
    }

    /**
     * Only the back camera is used for torch. Returns false when already on, when there is no
     * flash or when the mode did not take.
     */
    public boolean openFlashlight() {
        if (isCameraFacingBack() && mInnerView.camera != null) {
            return setFlash(Camera.Parameters.FLASH_MODE_TORCH);
        }
        return false;
    }

    public boolean closeFlashlight() {
        if (isCameraFacingBack() && mInnerView.camera != null) {
            return setFlash(Camera.Parameters.FLASH_MODE_OFF);
        }
        return false;
    }

    /**
     * Returns true only when the mode changed. It sets the mode, then reads the parameters back to
     * confirm, because setParameters logs and swallows failures.
     */
    private boolean setFlash(String type) {
        Camera camera = mInnerView.camera;
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        if (params.getSupportedFlashModes() == null) {//null means no flashlight.
            return false;
        }
        if (params.getFlashMode().equals(type)) {
            return false;
        }
        params.setFlashMode(type);
        mInnerView.setParameters(params);
        return mInnerView.camera.getParameters().getFlashMode().equals(type);
    }

    public boolean isScreenLock() {
        return isScreenLock;
    }

    /**
     * The flag flips before the context check, so the lock state changes even when no toast can be
     * shown.
     */
    @SuppressLint("ShowToast")
    public void toggleLock() {
        isScreenLock = !isScreenLock;

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        if (isScreenLock) {
            Toast.makeText(ctx, "您开启了锁屏功能", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "您关闭了锁屏功能", Toast.LENGTH_SHORT).show();
        }
    }

    //调整当前屏幕亮度
    private void changeAppBrightness(int brightness) {
        // Sets this window's brightness from a 0 to 255 value without touching the system setting.
        // For example, progress 128 gives 128/255 ≈ 0.502, and progress 0 is raised to 1 so the
        // value stays above zero; -1 hands brightness back to the system. The context must be an
        // Activity for the cast to work.
        if (isScreenLock) {
            return;
        }
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);

        // The overlay alpha is the inverse of the progress: 255 leaves it clear, and 200 gives
        // alpha 55, a light black tint.
        mLockScreenView.setBackgroundColor(Color.argb(255 - brightness, 0, 0, 0));
    }

    //获取当前屏幕亮度
    private int getActivityBrightness() {
        // Reads the system-wide brightness setting, not the window's, and returns -1 when the
        // setting is missing.
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System
                    .SCREEN_BRIGHTNESS);
            return brightness;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * While locked, every event stops here, so neither this view nor any child, the seek bar
     * included, receives touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScreenLock) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Focuses only while the preview is active. Each call re-arms the one-shot preview callback,
     * so one frame follows each focus request, and exceptions from the camera are logged and
     * dropped.
     */
    public void autoFocus(AutoFocusCallback callback) {
        if (mInnerView.isPreviewActive && mInnerView.camera != null) {
            try {
                mInnerView.camera.autoFocus(callback);
                if (mPreviewCallback != null) {
                    mInnerView.camera.setOneShotPreviewCallback(mPreviewCallback);
                }
            } catch (Exception e) {
                OcrLogger.w(e);
            }
        }
    }

    /**
     * Bound to the main looper, so the focus loop calls the camera on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            OcrCameraPreviewView.this.handleInnerMessage(msg.what);
        }
    };

    /**
     * Reschedules itself every time it runs, so focusing repeats every autoFocusTime ms until
     * surfaceDestroyed clears the queue. The CameraView is passed as the callback, and its
     * onAutoFocus does nothing.
     */
    private void handleInnerMessage(int what) {
        switch (what) {
            case START_FOCUS:
                if(mInnerView != null && mInnerView.camera != null) {
                    autoFocus(mInnerView);
                }
                mHandler.sendEmptyMessageDelayed(START_FOCUS, autoFocusTime);
                break;
        }
    }

    /**
     * Owns the Camera instance and follows the surface lifecycle: it opens on create and releases
     * on destroy.
     */
    private class CameraView extends SurfaceView implements SurfaceHolder.Callback,
            AutoFocusCallback {

        private Camera camera;
        /**
         * Starts true. It is cleared by takePicture and stopPreview, and set by startPreview and a
         * successful switchCamera.
         */
        private boolean isPreviewActive = true;
        /**
         * Zoom units per pinch step, larger on wider screens.
         */
        private int stepCount;

        public CameraView(Context context) {
            super(context);
            initView(context, null);
        }

        private void initView(Context context, AttributeSet attrs) {
            SurfaceHolder mHolder = getHolder();
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mHolder.addCallback(this);

            // Screen width picks the step: 1080 or more gives 4, 720 gives 3, 480 gives 2 and
            // anything narrower gives 1.
            int metrics = getResources().getDisplayMetrics().widthPixels;
            if (metrics >= 1080) {
                stepCount = 4;
            } else if (metrics >= 720) {
                stepCount = 3;
            } else if (metrics >= 480) {
                stepCount = 2;
            } else {
                stepCount = 1;
            }
            OcrLogger.d("widthPixels :", metrics, ",step count:", stepCount);
        }

        /**
         * Opens the camera for the current facing and starts the focus loop 100 ms later, giving
         * the preview time to start.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            OcrLogger.w("surfaceCreated");
            switchCamera(mCurCameraFace, holder);
            mHandler.sendEmptyMessageDelayed(START_FOCUS, 100);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            OcrLogger.d("surfaceChanged",width,height);
            // Tap mapping in calculateTapArea divides by these values.
            windowPoint.set(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clears every pending message and callback on the handler, which ends the focus loop;
            // the next surfaceCreated restarts it.
            mHandler.removeMessages(START_FOCUS);
            mHandler.removeCallbacksAndMessages(null);
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            OcrLogger.w("surfaceDestroyed");
        }

        /**
         * Releases the open camera when the facing changes, opens the first camera with the wanted
         * facing, then falls back to Camera.open. Any failure while opening shows a toast and
         * returns. A preview setup failure releases the camera and leaves it null, so later calls
         * skip it.
         */
        public void switchCamera(int mCameraFacing, SurfaceHolder holder) {
            OcrLogger.w("switchCamera", mCameraFacing);
            if (holder == null) {
                OcrLogger.e("surfaceHolder is null");
                return;
            }
            try {
                // Relies on mCurCameraFace still holding the old facing; the outer switchCamera
                // updates it only after this returns.
                if (mCameraFacing != mCurCameraFace) {//switch
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                CameraInfo cameraInfo = new Camera.CameraInfo();
                int number = getNumberOfCameras();
                for (int i = 0; i < number; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == mCameraFacing) {
                        camera = Camera.open(i);
                        break;
                    }
                }
                if (camera == null) {//open default camera
                    camera = Camera.open();
                }
                if (camera != null && mPreviewCallback != null) {
                    camera.setOneShotPreviewCallback(mPreviewCallback);
                }
            } catch (Exception e) {
                OcrLogger.e(e);
                Toast.makeText(getContext(), "摄像头启动失败，请检测是否有开启相机权限。" + e.getMessage(), Toast
                        .LENGTH_LONG).show();
                return;
            }

            // In any orientation other than landscape, the preview is turned 90 degrees to match
            // the portrait screen.
            if (getResources().getConfiguration().orientation != Configuration
                    .ORIENTATION_LANDSCAPE) {
                camera.setDisplayOrientation(90);
            }

            try {
                camera.setPreviewDisplay(holder);
                // Auto focus mode is set only for the back camera.
                setCameraParam(mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.startPreview();
                isPreviewActive = true;
            } catch (Exception e) {
                OcrLogger.e(e);
                camera.release();
                camera = null;
            }
        }

        /**
         * Returns true whenever zoom is supported, even when already at a limit. With step 4, zoom
         * 28 and max 30 it sets 30; zooming out from 2 gives 0.
         */
        private boolean changeZoom(boolean zoomin) {
            if (!isPrefessional) {
                return false;
            }
            if (camera == null) {
                return false;
            }
            Parameters param = getParameters();
            if (param == null) {
                return false;
            }
            if (param.isZoomSupported()) {
                int step = stepCount;// 每次缩放的step
                int currZoom = param.getZoom();
                int realZoom = 0;
                if (zoomin) {
                    int newZoom = currZoom + step;
                    int maxZoom = param.getMaxZoom();
                    realZoom = newZoom <= maxZoom ? newZoom : maxZoom;
                } else {
                    int newZoom = currZoom - step;
                    realZoom = newZoom >= 0 ? newZoom : 0;
                }
                Log.d("camera zoom", realZoom + "");
                if (currZoom != realZoom) {
                    param.setZoom(realZoom);
                    setParameters(param);
                }
                return true;
            }
            return false;
        }

        /**
         * Takes the ratio as the long screen side over the short side, whatever the orientation;
         * for example 1080x2340 in portrait gives about 2.167. It sets all parameters with a
         * single setParameters call at the end.
         */
        private void setCameraParam(boolean autoFocus) {
            if (camera == null) {
                return;
            }
            DisplayMetrics outMetrics = getResources().getDisplayMetrics();
            float windowWithHeightRatio;
            int heightPixels;
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                windowWithHeightRatio = 1f * outMetrics.heightPixels / outMetrics.widthPixels;
            } else {
                windowWithHeightRatio = 1f * outMetrics.widthPixels / outMetrics.heightPixels;
            }

            // mHeightPixels affects only the picture size; the preview size below always uses the
            // screen height.
            if (mHeightPixels == 0) {
                heightPixels = outMetrics.heightPixels;
            } else {
                heightPixels = mHeightPixels;
            }

            Parameters param = getParameters();
            if (param == null) {
                return;
            }
            if (autoFocus) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            param.setPictureFormat(ImageFormat.JPEG);

            Camera.Size sizePicture = getFitSize(param.getSupportedPictureSizes(),
                    heightPixels, windowWithHeightRatio);

            if (sizePicture != null) {
                param.setPictureSize(sizePicture.width, sizePicture.height);
                OcrLogger.d("picture size:", sizePicture.width, sizePicture.height);
            }

            Camera.Size sizePreview = getFitSize(param.getSupportedPreviewSizes(),
                    outMetrics.heightPixels, windowWithHeightRatio);
            if (sizePreview != null) {
                param.setPreviewSize(sizePreview.width, sizePreview.height);
                OcrLogger.d("preview size:", sizePreview.width, sizePreview.height);
            }
            // When no preview size fits, the current preview size is used, then the picture size.
            // This fallback only sizes the layout and is never written to the camera.
            if (sizePreview == null) {
                sizePreview = param.getPreviewSize();
            }
            if (sizePreview == null) {
                sizePreview = sizePicture == null ? param.getPictureSize() : sizePicture;
            }

            // Sets this view's height to the width times the preview's width/height ratio. A 1080
            // wide view with a 1920x1080 preview gets 1920, and a positive height already in the
            // layout caps it.
            if (cameraGravity >= 0 && sizePreview != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                float realRatio = 1f * sizePreview.width / sizePreview.height;
                int realHeight = (int) (OcrCameraPreviewView.this.getMeasuredWidth() * realRatio);
                params.height = params.height > 0 ? Math.min(realHeight, params.height) : realHeight;
                params.gravity = cameraGravity;
                setLayoutParams(params);

                OcrLogger.d(OcrCameraPreviewView.this.getMeasuredWidth(),"params height",params.height,
                        realHeight,"preview w*h",sizePreview.width,sizePreview.height,realRatio);
            }

            setParameters(param); // 将以上设置应用到相机
            if (param.isZoomSupported()) {
                OcrLogger.d("max zoom", param.getMaxZoom());
            }
        }

        /**
         * Picks the size whose width is at least height and closest to it, among sizes within 0.2
         * of ratio. For height 2340 and ratio 2.167, 1920x1080 is too small and 2400x1080 (2.22)
         * is chosen; it returns null when none qualify.
         */
        private Camera.Size getFitSize(List<Camera.Size> picList, int height, float ratio) {
            int standardHeight = height;
            Camera.Size size = null;
            for (int i = 0, subHeight = Integer.MAX_VALUE; i < picList.size(); i++) {
                Camera.Size psSize = picList.get(i);
                if (psSize.width >= standardHeight && equalRate(psSize, ratio)) {
                    if (psSize.width - standardHeight < subHeight) {
                        subHeight = psSize.width - standardHeight;
                        size = psSize;
                    }
                }
            }
            return size;
        }

        /**
         * The tolerance is absolute on width/height: 16:9 (1.778) against 2.0 differs by 0.222 and
         * is rejected.
         */
        private boolean equalRate(Camera.Size s, float rate) {
            return Math.abs(1f * s.width / s.height - rate) <= 0.2;
        }

        /**
         * Empty because the view is passed only to satisfy the callback argument of autoFocus.
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }

        /**
         * Sets a focus area and a metering area 1.5 times larger at the tap, each only if the
         * camera supports such areas. Both get weight 1000, and then autofocus is requested.
         */
        public void focusOnTouch(float x, float y) {
            if (isPreviewActive && camera != null) {
                Camera.Parameters parameters = getParameters();
                if (parameters == null) {
                    return;
                }
                Rect focusRect = calculateTapArea(windowPoint, x, y, 1f);
                Rect meteringRect = calculateTapArea(windowPoint, x, y, 1.5f);

                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusAreas);
                }

                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                }

                setParameters(parameters);
                autoFocus(this);
            }else{
                OcrLogger.d("focusOnTouch return, isPreviewActive",isPreviewActive);
            }
        }

        //点击位置映射到相机坐标系[-1000,1000]，区域边长为300乘以系数
        private Rect calculateTapArea(Point windowSize, float x, float y, float coefficient) {
            // 300 units wide for focus and 450 for metering.
            int areaSize = (int) (coefficient * 300);
            // Maps a view coordinate onto the camera's -1000..1000 area space. Example: x = 540 in
            // a 1080-wide surface gives 540/1080*2000-1000 = 0. windowPoint is set only in
            // surfaceChanged; before that it is (0,0), so the division yields infinity or NaN and
            // the int cast saturates or gives 0. In portrait the axes are turned back by the
            // 90-degree display rotation so the area is in sensor coordinates.
            int centerX;
            int centerY;
            if (getResources().getConfiguration().orientation != Configuration
                    .ORIENTATION_LANDSCAPE) {
                centerX = (int) (y / windowSize.y * 2000 - 1000);
                centerY = (int) (1000 - x / windowSize.x * 2000);
            } else {
                centerX = (int) (x / windowSize.x * 2000 - 1000);
                centerY = (int) (y / windowSize.y * 2000 - 1000);
            }
            // Right and bottom come from the clamped left and top, so near an edge the box
            // shrinks: centerX 950 with size 300 gives left 800 and right 1000, a width of 200.
            int halfSize = areaSize / 2;
            int left = clamp(centerX - halfSize, -1000, 1000);
            int right = clamp(left + areaSize, -1000, 1000);
            //左上坐标
            int top = clamp(centerY - halfSize, -1000, 1000);
            int bottom = clamp(areaSize + top, -1000, 1000);
            return new Rect(left, top, right, bottom);
        }

        /**
         * The flag is cleared before the capture starts, so taps and the focus loop leave the
         * camera alone until startPreview.
         */
        public void takePicture(Camera.PictureCallback scanPictureCallback) {
            if (camera == null || !isPreviewActive) {
                OcrLogger.e( "takePicture isPreviewActive takePicture return",isPreviewActive);
                return;
            }
            isPreviewActive = false;
            camera.takePicture(null, null, scanPictureCallback);
        }

        /**
         * Stops the preview before starting it, so this works whether or not a preview is running,
         * then marks the preview active again.
         */
        public void startPreview() {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            camera.startPreview();
            isPreviewActive = true;
        }

        public void stopPreview() {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            isPreviewActive = false;
        }

        /**
         * Returns null without a camera or when the read throws; callers treat null as "skip".
         */
        public Camera.Parameters getParameters() {
            if (camera == null) {
                return null;
            }
            try {
                return camera.getParameters();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Failures are only printed, so callers cannot tell whether the parameters took effect.
         */
        public void setParameters(Camera.Parameters param) {
            if (camera == null) {
                return;
            }
            try {
                camera.setParameters(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike surfaceDestroyed, this leaves the handler loop running.
         */
        public void release() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
        }

        /**
         * Limits x to the range [min, max].
         */
        private int clamp(int x, int min, int max) {
            if (x > max) {
                return max;
            }
            if (x < min) {
                return min;
            }
            return x;
        }
    }

    /**
     * Reflects the facing last requested through switchCamera, not necessarily the camera that
     * actually opened.
     */
    public boolean isCameraFacingBack() {
        return mCurCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Return camera parameter
     */
    public Camera.Parameters getCameraParameter() {
        // Null when no camera is open.
        if (mInnerView != null && mInnerView.camera != null) {
            return mInnerView.getParameters();
        }

        return null;
    }

    /**
     * Return the width of camera preview frame
     */
    public int getPreviewWidth() {
        // 0 when no camera is open.
        Camera.Parameters param = getCameraParameter();
        return param != null ? param.getPreviewSize().width : 0;
    }

    /**
     * Return the height of camera preview frame
     */
    public int getPreviewHeight() {
        Camera.Parameters param = getCameraParameter();
        return param != null ? param.getPreviewSize().height : 0;
    }

    /**
     * Turns the display's rotation constant into degrees; any other value stays 0.
     */
    public int getDisplayOrientation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        return degrees;
    }

    /**
     * Passes its argument straight to Camera.getCameraInfo and returns that camera's sensor
     * orientation in degrees.
     */
    public int getCameraOrientation(int facing) {
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(facing, info);

            return info.orientation;
        }
    }

    /**
     * Return the rotate angle the app should rotate the captured frame. The result can be
     * 0, 90, 180 or 270.
     */
    public int getCameraAngle() {

        // For the back camera, sensor 90 and display 0 give 90. For the front camera the sum is
        // mirrored: sensor 270 and display 90 give (360 - 0) % 360 = 0.
        int displayOffset = getDisplayOrientation();
        int cameraOffset = getCameraOrientation(mCurCameraFace);
        if (mCurCameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            // calculate camera raw angle
            return (360 - (cameraOffset + displayOffset) % 360) % 360;
        } else {
            return (cameraOffset - displayOffset + 360) % 360;
        }
    }
}
