/*
 * Drives the legacy android.hardware.Camera API for an OCR capture screen. It opens a camera by
 * facing and falls back to the default camera, attaches a preview surface, chooses picture and
 * preview sizes, and sets orientation, flash, focus and white balance. It also maps an on-screen
 * frame into preview and then picture coordinates. All methods share the one Camera held in
 * mCamera, and most return early when it is null. Preview frames reach the caller only as Handler
 * messages with what 200, after autoFocusAndPreviewCallback clears the first flag and arms a
 * one-shot callback.
 */
package com.zenvatro.ocr_plugin.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.zenvatro.util.OcrLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class OcrCameraManager implements Camera.AutoFocusCallback {
    private static final boolean DEBUG = false;
    private final String TAG = "cc_camera";
    private final Handler mHandler;
    private final Context mContext;
    /**
     * Width threshold in pixels: setPicSize's fallback only takes picture sizes at least this
     * wide, and getPictureSizeForPreviewSize uses it to split picture sizes into large and small.
     */
    private final int mWidth = 1400;
    /**
     * Upper bound on preview width for the legacy sizing path; getPreviewSizes may raise it to the
     * screen width, and the raised value persists for later calls.
     */
    private int mPreviewWidth = 1280;
    private Camera mCamera;
    /**
     * While true, previewCallback drops the frame it receives; autoFocusAndPreviewCallback sets it
     * false and nothing in this class sets it back.
     */
    private boolean first = true;
    /**
     * Target width for setPreviewSize; zero, the initial value, makes that method fall back to
     * 1400.
     */
    private int mViewHeightOrWidthForCameraWidth;
    // 0back,1front
    private int mCameraFace = 0;

    /**
     * The handler receives preview frames (200) and callback-arming failures (206); the context
     * supplies the window manager and display metrics.
     */
    public OcrCameraManager(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
    }

    /**
     * Replaces the internal frame forwarder, so later arming calls register the replacement and no
     * 200 messages are sent unless the replacement sends them itself.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /**
     * 将高或者宽用来设置相机宽
     */
    public void setViewHeightOrWidthForCameraWidth(int viewHeightOrWidthForCameraWidth) {
        mViewHeightOrWidthForCameraWidth = viewHeightOrWidthForCameraWidth;
    }

    /**
     * Receives results of requestFoucs and only logs them.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        OcrLogger.d(TAG, "--onAutoFocus------>>>" + success);
    }


    /**
     * The argument is passed straight to getCameraInfo as a camera id, so a facing value of 0 or 1
     * is treated as an index; the result is the sensor mount angle in degrees.
     */
    public int getCameraOrientation(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraFacing, info); // 这里的0代表后置摄像头,1代表前置摄像头
        return info.orientation;
    }

    /**
     * Maps the display rotation constant to degrees; an unlisted value leaves 0.
     */
    public int getDisplayOrientation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        int deg = 0;
        // 这里的四个角度 和屏幕方向对应
        switch (rotation) {
            case Surface.ROTATION_0:
                deg = 0;
                break;
            case Surface.ROTATION_90:
                deg = 90;
                break;
            case Surface.ROTATION_180:
                deg = 180;
                break;
            case Surface.ROTATION_270:
                deg = 270;
                break;
        }
        return deg;
    }

    /**
     * Combines the sensor angle with the screen rotation to get the clockwise angle the preview
     * must turn. Example: back camera at 90 with the display at 90 gives (90-90+360)%360 = 0;
     * front camera at 270 with the display at 0 gives 270, then (360-270)%360 = 90.
     */
    public int getCameraAngle() {
        int display_orientation = getDisplayOrientation();
        int camera_orientation = getCameraOrientation(mCameraFace);
        int angle;
        if (mCameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 前置
            // The front preview is mirrored, so the summed angle is reversed in the next step.
            angle = (camera_orientation + display_orientation) % 360;
            angle = (360 - angle) % 360;
        } else {// 后置
            // Adding 360 keeps the difference non-negative before the modulo.
            angle = (camera_orientation - display_orientation + 360) % 360;
        }
        return angle;
    }


    /**
     * 设置角度
     */
    public void setDisplayOrientation() {
        if (mCamera == null) {
            return;
        }
        // The same angle drives both on-screen preview rotation and the rotation recorded for
        // captured pictures.
        int angle = getCameraAngle();
        // 设置显示方向
        mCamera.setDisplayOrientation(angle);

        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(angle);// 生成图片的旋转角度
        mCamera.setParameters(parameters);
    }


    /**
     * Registered only as a one-shot callback, so it fires for a single frame per arming and must
     * be re-armed to deliver another.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // The frame that follows an open or a switch arrives while first is still true and is
            // discarded.
            if (!first) {
                Message message = mHandler.obtainMessage();
                message.what = 200;
                message.obj = bytes;
                mHandler.sendMessage(message);
            }
        }

    };

    /**
     * Opens the current facing, binds the surface and sets auto white balance; it neither starts
     * the preview nor arms the frame callback.
     */
    public void openCamera(SurfaceHolder surfaceHolder) throws IOException {
        openCamera(mCameraFace);// 0back,1front
        mCamera.setPreviewDisplay(surfaceHolder);
        //set autoWhiteBalance
        setWhiteBalanceAuto();
    }

    public boolean cameraOpened() {
        return mCamera != null;
    }

    /**
     * Opens the current facing, arms the one-shot callback and starts the preview, without binding
     * a surface; setPreviewDisplay attaches one. Failures are printed and swallowed.
     */
    public void openCamera() {
        openCamera(mCameraFace);// 0back,1front
        try {
            mCamera.setOneShotPreviewCallback(previewCallback);
            this.initDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when startPreview completes without throwing; false when the camera is
     * closed or the start fails.
     */
    public boolean initDisplay() {
        if (mCamera != null) {
            try {
                mCamera.startPreview();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void pauseDisplay() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public boolean isCameraFacingBack() {
        return mCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Passes no shutter or raw callbacks, so only the JPEG stage reaches pictureCallback.
     */
    public void takePicture(Camera.PictureCallback pictureCallback) {
        if (mCamera != null){
            mCamera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * 内部的打开相机
     **/
    private void openCamera(int cameraFacingId) {
        closeCamera();
        try {

            int numberOfCameras = Camera.getNumberOfCameras();// 获取摄像头个数
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (cameraInfo.facing == cameraFacingId) {// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
                    // mCameraFace is updated before opening, so it records the requested facing
                    // even if the open then throws.
                    mCameraFace = cameraFacingId;
                    mCamera = Camera.open(cameraId);
                    break;
                }
            }
            if (mCamera == null) { // if还没有打开，打开默认的摄像头
                // 0 equals CAMERA_FACING_BACK, the facing Camera.open() picks.
                mCameraFace = 0;
                mCamera = Camera.open();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在两个摄像头中切换
     */
    public void switchCamara(SurfaceHolder surfaceHolder) {
        if (mCamera == null)
            return;
        int oppo_CameraFace = (mCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;// 用户设置使用的摄像头方位
        this.openCamera(oppo_CameraFace);//内部打开摄像头
        try {
            // Flash is turned off only when the resulting camera faces back.
            if (mCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK)
                this.setCameraFlashModel(Camera.Parameters.FLASH_MODE_OFF);

            setPreviewSize();
            setDisplayOrientation();
            mCamera.setOneShotPreviewCallback(previewCallback);
            mCamera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
            this.initDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 关闭摄像头
     **/
    public void closeCamera() {
        if (null != mCamera) {
            mCamera.stopPreview();//停止预览
            mCamera.release();//释放照相机
            mCamera = null;
        }
    }

    /**
     * 设置闪光模式
     */
    public void setCameraFlashModel(String screenFlashModel) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(screenFlashModel);
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Side effect: when auto focus is listed, the focus mode is switched to auto before returning
     * true; it returns false when the camera is closed.
     */
    public boolean isSupportAutoFocus() {
        List<String> list = getSupportedFocusModes();
        if (list == null) {
            return false;
        }

        for (String str : list) {
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(str)) {  //自动聚焦
                setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                return true;
            }
        }

        return false;
    }

    /**
     * 手动请求自动聚焦
     */
    public void requestFoucs() {
        if (mCamera != null)
            mCamera.autoFocus(this);
    }

    /**
     * 设置聚焦方式
     */
    public void setFocusMode(String focusMode) {
        if (mCamera == null)
            return;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(focusMode);
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置预览尺寸
     */
    public void setPreviewSize(int width, int height) {
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(width, height);

            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过预览尺寸来 ->设置成与之比例相同的图片尺寸
     */
    public void setPicSize(Camera.Size optimalPicSize) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(256);

        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        // 如果有符合的分辨率，则直接返回
        int maxWidth = 3000;
        int position = 0;
        if (optimalPicSize != null) {
            parameters.setPictureSize(optimalPicSize.width, optimalPicSize.height);
            parameters.setJpegQuality(100);
            mCamera.setParameters(parameters);
            OcrLogger.d(TAG, optimalPicSize.width + "<--w-optimalPicSize---h---->" + optimalPicSize.height);
        } else {
            for (int i = 0; i < pictureSizes.size(); i++) {

                if (pictureSizes.get(i).width >= mWidth &&  pictureSizes.get(i).width <= maxWidth) {
                    maxWidth = pictureSizes.get(i).width;
                    position = i;
                }
            }
            parameters.setPictureSize(pictureSizes.get(position).width, pictureSizes.get(position).height);
            parameters.setJpegQuality(100);
            mCamera.setParameters(parameters);
            OcrLogger.d(TAG, pictureSizes.get(position).width + "<--w-pictureSize---h---->" + pictureSizes.get(position).height);
        }
    }

    /**
     * 获取预览尺寸
     */
    private Camera.Size getPreviewSizes() {
        Camera.Size previewSize = getPictureSizeForPreviewSize();
        if (previewSize == null) {
            previewSize = null;
            setPicSize(previewSize);

            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            if (previewSizes != null) {
                WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                int mSW = manager.getDefaultDisplay().getWidth();

                // Raising the bound and returning null sends the caller to the display-size path;
                // the next call uses the raised bound.
                if (mSW > mPreviewWidth) {
                    mPreviewWidth = mSW;
                    return null;
                }

                // 如果有符合的分辨率，则直接返回
                int maxWidth = 0;
                int position = 0;
                for (int i = 0; i < previewSizes.size(); i++) {
                    if (previewSizes.get(i).width <= mPreviewWidth) {
                        if (previewSizes.get(i).width >= maxWidth) {
                            maxWidth = previewSizes.get(i).width;
                            position = i;
                        }
                    }
                }

                previewSize = previewSizes.get(position);
            }
        }

        return previewSize;
    }

    /**
     * 获取合适的图片尺寸
     */
    private Camera.Size getPictureSizeForPreviewSize() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        List<Camera.Size> mPictureLarge = new ArrayList<Camera.Size>();
        List<Camera.Size> mPictureSmall = new ArrayList<Camera.Size>();
        Camera.Size mPreviewMix = null;

        // 排序图片尺寸 小->大
        Camera.Size temp = null;
        // Bubble sort: each pass moves the widest of the first i entries to index i-1.
        for (int i = pictureSizes.size(); i >= 0; i--) {
            for (int j = 0; j < i - 1; j++) {
                if (pictureSizes.get(j).width > pictureSizes.get(j + 1).width) {
                    temp = pictureSizes.get(j + 1);
                    pictureSizes.set(j + 1, pictureSizes.get(j));
                    pictureSizes.set(j, temp);
                }
            }
        }

        for (int i = 0; i < pictureSizes.size(); i++) {
            if (pictureSizes.get(i).width >= mWidth) {
                mPictureLarge.add(pictureSizes.get(i));
            } else {
                mPictureSmall.add(pictureSizes.get(i));
            }
        }

        // 排序预览尺寸 小->大
        for (int i = previewSizes.size(); i >= 0; i--) {
            for (int j = 0; j < i - 1; j++) {
                if (previewSizes.get(j).width > previewSizes.get(j + 1).width) {
                    temp = previewSizes.get(j + 1);
                    previewSizes.set(j + 1, previewSizes.get(j));
                    previewSizes.set(j, temp);
                }
            }
        }

        for (int i = previewSizes.size() - 1; i >= 0; i--) {
            if (previewSizes.get(i).width <= mPreviewWidth) {
                for (int j = 0; j < mPictureLarge.size(); j++) {
                    // Exact double comparison, so 1920x1080 and 3840x2160 match (both 1.777…) but
                    // ratios differing only by rounding do not.
                    if (((double) previewSizes.get(i).width / previewSizes.get(i).height) == (((double) mPictureLarge.get(j).width / mPictureLarge.get(j).height))) {
                        mPreviewMix = previewSizes.get(i);
                        // Large sizes are in ascending width order, so the narrowest large picture
                        // with this ratio is chosen.
                        setPicSize(mPictureLarge.get(j));
                        break;
                    }
                }
                if (mPreviewMix != null)
                    return mPreviewMix;
            }
        }

        for (int i = previewSizes.size() - 1; i >= 0; i--) {
            if (previewSizes.get(i).width <= mPreviewWidth) {
                for (int j = mPictureSmall.size() - 1; j >= 0; j--) {
                    // Integer division here: 1280x720 and 640x480 both give 1 and count as a
                    // match.
                    if (previewSizes.get(i).width / previewSizes.get(i).height == mPictureSmall.get(j).width / mPictureSmall.get(j).height) {
                        mPreviewMix = previewSizes.get(i);
                        setPicSize(mPictureSmall.get(j));
                        break;
                    }
                }
                if (mPreviewMix != null)
                    return mPreviewMix;
            }
        }
        return mPreviewMix;


    }

    /**
     * 获取最优预览尺寸
     */
    public void setPreviewSizeOld() {
        if (mCamera != null) {
            Camera.Size optimalPreviewSize = getPreviewSizes();
            Camera.Parameters parameters = mCamera.getParameters();
            if (optimalPreviewSize != null) {

                // 设置预览照片的大小
                OcrLogger.d(TAG, optimalPreviewSize.width + "<-------setPreviewSize--------->" + optimalPreviewSize.height);
                parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            } else {
                WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = manager.getDefaultDisplay();

                parameters.setPreviewSize(display.getWidth(), display.getHeight());
            }
            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the long-side/short-side screen ratio, e.g. portrait 1080x2340 gives 2340/1080 ≈ 2.17,
     * to pick both picture and preview sizes through getFitSize. They are applied only when both
     * are found. Otherwise the legacy path runs with freshly read parameters, and any size set on
     * this Parameters object is dropped.
     */
    public void setPreviewSize() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // maxSize acts as a minimum width in getFitSize.
        int maxSize = mViewHeightOrWidthForCameraWidth == 0 ? 1400 : mViewHeightOrWidthForCameraWidth;
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        //竖屏
        float aspectRatio = 1.0f * (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? displayMetrics.heightPixels
                : displayMetrics.widthPixels) / (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? displayMetrics.widthPixels
                : displayMetrics.heightPixels);
        Camera.Size pictureSize = getFitSize(parameters.getSupportedPictureSizes(), maxSize, aspectRatio);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Camera.Size previewSize = getFitSize(parameters.getSupportedPreviewSizes(), maxSize, aspectRatio);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        if (pictureSize == null || previewSize == null) {
            OcrLogger.d("tag", "------pictureSize width " + (pictureSize != null ? pictureSize.width : "") + " height " + (pictureSize != null ? pictureSize.height : "") + " previewSize width " + (previewSize != null ? previewSize.width : "") + " height " + (previewSize != null ? previewSize.height : ""));
            setPreviewSizeOld();
            return;
        }
        OcrLogger.d("tag", "------pictureSize width " + pictureSize.width + " height " + pictureSize.height + " previewSize width " + previewSize.width + " height " + previewSize.height);
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the narrowest size at least maxSize wide whose ratio is within 0.2 of aspectRatio;
     * ties keep the first seen. Example: maxSize 1400, ratio 1.78: 1920x1080 passes with gap 520,
     * while 1600x1200 (1.33) fails the ratio, giving 1920x1080. Returns null when nothing
     * qualifies.
     */
    private Camera.Size getFitSize(List<Camera.Size> sizeList, int maxSize, float aspectRatio) {
        Camera.Size result = null;
        int bestGap = Integer.MAX_VALUE;// 最接近maxSize
        for (Camera.Size size : sizeList) {
            if (size.width < maxSize) {
                continue;
            }
            if (equalRate(size, aspectRatio)) {
                int gap = size.width - maxSize;
                if (gap < bestGap) {
                    result = size;
                    bestGap = gap;
                }
            }
        }
        return result;
    }


    /**
     * Absolute tolerance: 16:9 (1.78) against 4:3 (1.33) differs by 0.44 and fails; 2.17 against
     * 2.0 differs by 0.17 and passes.
     */
    private boolean equalRate(Camera.Size size, float aspectRatio) {
        float r = ((float) (size.width)) / (size.height);
        return Math.abs(r - aspectRatio) <= 0.2;
    }


    /**
     * Does not request focus; it clears first and arms the one-shot callback so the next frame
     * reaches the handler as 200, and sends 206 if arming throws.
     */
    public void autoFocusAndPreviewCallback() {
        if (mCamera != null) {
            try {
                first = false;
                mCamera.setOneShotPreviewCallback(previewCallback); // 下一帧预览回调后交给handler解析图片
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(206);
            }
        }
    }

    /**
     * No null check; a closed camera raises a NullPointerException that the catch swallows.
     */
    public void autoFoucs() {
        try {
            mCamera.autoFocus(autoFocusCallback); //自动对焦
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 自动聚焦回调
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            OcrLogger.d(TAG, "---autoFoucs-------------->>" + success);
        }
    };

    /**
     * 获取支持聚焦的属性
     */
    private List<String> getSupportedFocusModes() {
        List<String> results = null;
        if (mCamera != null) {
            results = mCamera.getParameters().getSupportedFocusModes();
            for (String str : results) {
                OcrLogger.d("path", "------SupportedFocusModes----------->>" + str);//auto  infinity macro
            }
        }
        return results;
    }

    /**
     * 设置自动白平衡
     */
    private void setWhiteBalanceAuto() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取取景框
     */
    public Rect getViewfinder(Rect frame) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        float x = display.getWidth();
        float y = display.getHeight();

        int previewSizeWidth = mCamera.getParameters().getPreviewSize().width;
        int previewSizeHeight = mCamera.getParameters().getPreviewSize().height;

        float scalePreviewX = previewSizeWidth / x;
        float scalePreviewY = previewSizeHeight / y;

        Rect rect = new Rect(frame);
        rect.left = (int) (rect.left * scalePreviewX);
        rect.right = (int) (rect.right * scalePreviewX);
        rect.top = (int) (rect.top * scalePreviewY);
        rect.bottom = (int) (rect.bottom * scalePreviewY);

        return rect;
    }


    /**
     * Maps the frame to preview pixels first, then to picture pixels by the picture/preview ratio
     * per axis; preview 1920x1080 and picture 3840x2160 double every edge.
     */
    public Rect getRectByPhoto(Rect frame) {
        Rect profile = getViewfinder(frame);

        float previewSizeWidth = mCamera.getParameters().getPreviewSize().width;
        float previewSizeHeight = mCamera.getParameters().getPreviewSize().height;
        float pictureSizeWidth = mCamera.getParameters().getPictureSize().width;
        float pictureSizeHeight = mCamera.getParameters().getPictureSize().height;

        float scalePreviewX = pictureSizeWidth / previewSizeWidth;
        float scalePreviewY = pictureSizeHeight / previewSizeHeight;

        Rect rect = new Rect(profile);
        OcrLogger.d("ocr", rect.left + "<-----1--->" + rect.right + "<----->" + rect.top + "<------------>" + rect.bottom);
        rect.left = (int) (profile.left * scalePreviewX);
        rect.right = (int) (profile.right * scalePreviewX);
        rect.top = (int) (profile.top * scalePreviewY);
        rect.bottom = (int) (profile.bottom * scalePreviewY);
        OcrLogger.d("ocr", rect.left + "<-----2--->" + rect.right + "<----->" + rect.top + "<------------>" + rect.bottom);

        return rect;
    }

    /**
     * The getters below return null or 0 when the camera is closed.
     */
    public List<Camera.Size> getSupportedPreviewSizes() {
        if (mCamera != null) {
            List<Camera.Size> mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            return mSupportedPreviewSizes;
        }

        return null;
    }

    public Camera.Size getPicSize() {
        if (mCamera != null) {
            Camera.Size mPicSize = mCamera.getParameters().getPictureSize();  //获取图片size
            return mPicSize;
        }
        return null;
    }

    public int getPreviewWidth() {
        if (mCamera != null) {
            int mPreviewWidth = mCamera.getParameters().getPreviewSize().width;
            return mPreviewWidth;
        }
        return 0;
    }

    public int getPreviewHeight() {
        if (mCamera != null) {
            int mPreviewHeight = mCamera.getParameters().getPreviewSize().height;
            return mPreviewHeight;
        }
        return 0;
    }

    /**
     * 获取最优预览尺寸
     */
    public Camera.Size getOptimalPreviewSize(Activity currentActivity,
                                             List<Camera.Size> sizes, double targetRatio) {
        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.001;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;

        // Start with max value and refine as we iterate over available preview sizes. This is the
        // minimum difference between view and camera height.
        double minDiff = Double.MAX_VALUE;

        // Target view height
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        if (targetHeight <= 0) {
            targetHeight = display.getHeight();
        }

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);

            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            OcrLogger.w(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Only sizes whose double ratio equals targetRatio exactly are considered. It returns the
     * smallest area when isMin, otherwise the largest, or null if none match. The start value
     * 100000000 means an area at or above it is never picked in isMin mode.
     */
    public Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, double targetRatio, boolean isMin) {
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        int lastPictureSize = 100000000;
        int maxPictureSize = 0;
        for (Camera.Size size : sizes) {
            OcrLogger.d(TAG, size.width + "<-------getOptimalPictureSize---------->" + isMin);

            double ratio = (double) size.width / size.height;

            if (ratio != targetRatio) continue;

            if (isMin) {
                if (size.width * size.height < lastPictureSize) {
                    optimalSize = size;
                    lastPictureSize = size.width * size.height;
                }
            } else {
                if (size.width * size.height > maxPictureSize) {
                    optimalSize = size;
                    maxPictureSize = size.width * size.height;
                }
            }

        }
        return optimalSize;
    }

    /**
     * 打开闪光灯
     */
    public boolean openFlashlight() {
        if (mCamera == null) {
            mCameraFace = 0;
            mCamera = Camera.open();
        }

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFlashModes() == null) {
            return false;
        } else if (parameters.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (mCamera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH));
    }


    /**
     * 关闭闪光灯
     */
    public boolean closeFlashlight() {
        if (mCamera == null) {
            mCameraFace = 0;
            mCamera = Camera.open();
        }

        if (mCamera.getParameters().getFlashMode() == null || mCamera.getParameters().getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }

        Camera.Parameters parameters = mCamera.getParameters();

        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        try {
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (mCamera.getParameters().getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF));
    }

}
