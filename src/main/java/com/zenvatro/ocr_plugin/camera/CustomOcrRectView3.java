/*
 * Drives a camera view for two jobs: repeated OCR rectangle recognition and on-demand photo
 * capture. While recognition is enabled, a main-looper handler asks the camera for a picture every
 * 1.5 s. The image listener sends each frame to the rect manager, or to a background "savePicture"
 * thread when a photo was requested. The rect manager answers on the same handler with numbered
 * messages: a success message fetches and reports the result and restarts decoding, while failure
 * codes go to the error callback. The flags canOcrRect, mHandlingData and isTakePictureFromPreview
 * tie the listener, handler and save completion together.
 */
package com.zenvatro.ocr_plugin.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import com.zenvatro.util.FilePathUtils;
import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OcrRectManager;
import com.zenvatro.util.OnOcrRectCallback;
import com.zenvatro.util.OnOcrRectErrorCallback;

import java.io.File;
import java.util.HashMap;

public class CustomOcrRectView3 {
    private CameraView cameraView;
    private final Context context;
    //自定义文件保存路径
    //ocr切割后保存的照片
    private String mOcrImgFilePath;
    //ocr切割关键信息保存的照片
    private String mOcrHeadImgFilePath;

    //预览消息
    private final int TAKE_PREVIEW = 199;
    /**
     * Handled by resuming the preview and restarting the decoding loop; sent 800 ms after a saved
     * photo's path has been reported.
     */
    private final int START_PREVIEW = 198;

    /**
     * When set, the next saved photo is given mUsedRect instead of null; cleared when that save
     * completes.
     */
    private boolean isTakePictureWithRect;

    //是否允许扫描
    private boolean scanEnable = true;
    private boolean takePhotoRotated = true;
    //横屏
    private boolean portraitToLandscape = true;
    private int type = 0;

    //other data
    private boolean mHandlingData = false;

    //view 大小
    private int viewWidth;
    /**
     * Set together in setParams, where a missing key becomes 0; both feed getViewfinder in
     * updateRect.
     */
    private int viewHeight;
    /**
     * Last rect from updateRect, combining overlayRec, view size and preview size; it goes to the
     * rect manager and to rect photo saves.
     */
    private Rect mUsedRect;
    /**
     * Stays null until setRecognizeRect is called.
     */
    private Rect overlayRec;

    //拍照使用到的变量
    private boolean isTakePictureFromPreview;
    private final OnOcrRectCallback callback;
    private final OnOcrRectErrorCallback errorCallback;
    /**
     * Created with mHandler, whose message codes 200 to 207 are handled below.
     */
    private final OcrRectManager mRectManager;

    //保存图片时使用到的数据
    private HandlerThread mThread;
    /**
     * Created lazily together with mThread in onPreviewCallback and used only to post save
     * runnables.
     */
    private Handler mThreadHandler;
    /**
     * Last posted save runnable; a still-queued one is removed before a new one is posted, so only
     * the newest capture waits.
     */
    private Runnable mThreadRun;


    public CustomOcrRectView3(Context context, CameraView cameraView, OnOcrRectCallback callback,
                              OnOcrRectErrorCallback errorCallback) {
        this.cameraView = cameraView;
        this.callback = callback;
        this.errorCallback = errorCallback;
        this.context = context;
        mRectManager = OcrRectManager.get(context, mHandler);
        // Drops empty frames and any frame that arrives while a save is in progress. A requested
        // photo takes the save path; otherwise the frame is recognised only while canOcrRect is
        // true.
        cameraView.setImageListener((data, orientation) -> {
            if (data.length == 0) {
                OcrLogger.d("image listener data.length is empty", data.length, orientation, isTakePictureFromPreview, isCanOcrRect());
                return;
            }
            if (mHandlingData) {
                OcrLogger.d("onImageListener mHandlingData true");
                return;
            }
            if (isTakePictureFromPreview) {
                jpegImageListener(data, orientation);
            } else {
                if (isCanOcrRect()) {
                    mRectManager.ocrRectData(data);
                }
            }
        });
        // updateRect does nothing while the preview size is null or zero, so the first attempt is
        // delayed.
        mHandler.postDelayed(this::updateRect, 300);
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to OcrRectManager.get.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PREVIEW:
                    if (cameraView != null && !cameraView.isDestroy()) {
                        cameraView.resumePreview();
                        startDecoding();
                    }
                    break;
                case TAKE_PREVIEW://定时拍照用于识别
                    if (isCanOcrRect() && cameraView != null && !cameraView.isDestroy()) {
                        cameraView.takePicture();
                        // Reschedules itself, so one message keeps capturing every 1500 ms until
                        // canOcrRect turns false, the view is destroyed, or stopDecoding removes
                        // it.
                        sendEmptyMessageDelayed(TAKE_PREVIEW, 1500);
                    } else {
                        OcrLogger.d("not take preview, can ocr", isCanOcrRect(), "view is null", cameraView == null, "isDestroy", cameraView != null && cameraView.isDestroy());
                    }
                    break;

                // These codes are accepted and ignored.
                case 202:
                case 206:
                case 207:
                    break;
                case 205://ocr初始化失败
                    String initError = "引擎初始化失败！";
                    // Every engine failure below is reported with the same code "3".
                    error("3", initError);
                    break;
                case 203://失效
                    error("3", "引擎过期，请尽快更新！");
                    break;
                case 204://授权失败
                    error("3", "授权失败！");
                    break;
                case 200:
                    // Code 200 carries a frame in obj, which is fed to recognition like a listener
                    // frame.
                    byte[] data = (byte[]) msg.obj;
                    mRectManager.ocrRectData(data);
                    break;
                case 201:
                    //解析成功
                    stopDecoding();
                    // Discards frames still queued for recognition.
                    mHandler.removeMessages(200);
                    // Both images use fixed file names under their configured directories.
                    String realPath = FilePathUtils.getFile(context, mOcrImgFilePath, "ocr_img.jpg").getAbsolutePath();
                    String headPath = FilePathUtils.getFile(context, mOcrHeadImgFilePath, "ocr_head.jpg").getAbsolutePath();
                    String result = mRectManager.getRectResult(realPath, headPath);
                    // A null result reports nothing, but decoding still restarts below.
                    if (result != null) {
                        handleResultCallback(OcrRectManager.handleResultCallback(result, realPath, headPath));
                    }
                    postDelayed(() -> startDecoding(), 300);
                    break;
                default:
                    OcrLogger.d("tag", "flutter to android, ocr handler what " + msg.what);
                    break;
            }
        }
    };

    /**
     * 拍照数据回调
     *
     * @param data        jpeg byte[]
     * @param orientation 当前方向
     */
    private void jpegImageListener(byte[] data, int orientation) {
        // Save failures reach the error callback as "cameraError" rather than propagating into the
        // listener.
        if (isTakePictureFromPreview)
            try {
                onPreviewCallback(data, orientation);
            } catch (CameraAccessException e) {
                //保存图片失败
                error("cameraError", "图片保存失败");
                e.printStackTrace();
            }
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public boolean hasCameraView() {
        return cameraView != null;
    }

    /**
     * Absent or null values leave a field unchanged, except the view size: sending only
     * viewWidth=1080 also sets viewHeight to 0. A value of another type throws ClassCastException.
     */
    public void setParams(HashMap<String, Object> params) {
        OcrLogger.d("setParams", params);
        if (params.containsKey("scanEnable")) {
            Boolean enable = (Boolean) params.get("scanEnable");
            if (enable != null) {
                scanEnable = enable;
            }
        }
        if (params.containsKey("type")) {
            Integer mType = (Integer) params.get("type");
            if (mType != null) {
                type = mType;
            }
        }
        if (params.containsKey("takePhotoRotated")) {
            Boolean aBoolean = (Boolean) params.get("takePhotoRotated");
            if (aBoolean != null) {
                takePhotoRotated = aBoolean;
            }
        }
        if (params.containsKey("ocrImgPath")) {
            String path = (String) params.get("ocrImgPath");
            if (path != null) {
                mOcrImgFilePath = path;
            }
        }
        if (params.containsKey("ocrHeadPath")) {
            String path = (String) params.get("ocrHeadPath");
            if (path != null) {
                mOcrHeadImgFilePath = path;
            }
        }
        if (params.containsKey("androidUseImageOrientation")) {
            // A null value turns image orientation use off.
            setUseImageOrientation((Boolean) params.get("androidUseImageOrientation"));
        }
        if (params.containsKey("portraitToLandscape")) {
            Boolean aBoolean = (Boolean) params.get("portraitToLandscape");
            if (aBoolean != null) {
                portraitToLandscape = aBoolean;
                updateRect();
            }
        }
        if (params.containsKey("viewWidth") || params.containsKey("viewHeight")) {
            Integer width = (Integer) params.get("viewWidth");
            Integer height = (Integer) params.get("viewHeight");
            viewWidth = width == null ? 0 : width;
            viewHeight = height == null ? 0 : height;
            updateRect();
        }
    }

    /**
     * When true, saves use the orientation reported with the image; otherwise they use 90 or 0
     * from portraitToLandscape.
     */
    private boolean mUseOrientation;

    public void setUseImageOrientation(Boolean use) {
        mUseOrientation = use != null && use;
    }

    public void setRecognizeRect(Rect rect) {
        overlayRec = rect;
        updateRect();
    }

    /**
     * The flag sends the next listener image to the save path instead of recognition; nothing
     * happens once the view is destroyed.
     */
    public void takePicture() {
        if (cameraView != null && !cameraView.isDestroy()) {
            isTakePictureFromPreview = true;
            cameraView.takePicture();
        }
    }

    public void takePhotoCameraWithRect() {
        isTakePictureWithRect = true;
        takePicture();
    }

    public void switchCamera() {
        if (cameraView != null) {
            cameraView.switchCamera();
            startDecoding();
            // Recomputes the rect 120 ms later from the new camera's preview size.
            mHandler.postDelayed(this::updateRect, 120);
        }
    }


    public boolean toggleFlashLight() {
        if (cameraView == null) return false;
        return cameraView.toggleFlashLight();
    }

    public void pause() {
        if (cameraView != null && !cameraView.isDestroy()) {
            // The loop is stopped before the camera pauses, so no pending TAKE_PREVIEW fires
            // against a paused view.
            stopDecoding();
            cameraView.pause();
        }
    }

    public void resume() {
        if (cameraView != null && !cameraView.isDestroy()) {
            cameraView.resume();
            startDecoding();
        }
    }

    public void close() {
        if (cameraView != null && !cameraView.isDestroy()) {
            cameraView.close();
        }
        stopDecoding();
    }

    /**
     * After this cameraView is null, so every guarded method becomes a no-op; quitSafely still
     * runs saves already due on the thread.
     */
    public void dispose() {
        if (cameraView != null) {
            cameraView.dispose();
        }
        cameraView = null;
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        if (mThreadHandler != null) {
            mThreadHandler = null;
        }
    }

    /**
     * 更新识别区域
     */
    private void updateRect() {
        // Without a view or a non-zero preview size, the previous rect stays in force.
        if (cameraView == null) {
            return;
        }
        Size size = cameraView.getPreviewSize();
        if (size == null || size.getWidth() == 0 || size.getHeight() == 0) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // Reports the preview size through the result callback before the rect is recomputed.
        map.put("methodName", "updatePreviewSize");
        map.put("width", size.getWidth());
        map.put("height", size.getHeight());
        handleResultCallback(map);
        // Computes the rect and immediately passes it, with the preview size, to the rect manager.
        mUsedRect = OcrRectManager.getViewfinder(overlayRec, viewWidth, viewHeight, size);
        mRectManager.setOcrRect(size.getWidth(), size.getHeight(), mUsedRect);
    }

    /**
     * 在后台线程中保存拍照数据
     *
     * @param data        jpeg byte[] 从预览或照片拍摄
     * @param orientation 当前方向
     */
    private void onPreviewCallback(byte[] data, int orientation) throws CameraAccessException {
        if (cameraView == null || cameraView.isDestroy()) {
            OcrLogger.d("onPreviewCallback destroy", data.length, orientation);
            return;
        }
        // Creates the thread again when it has never been started or has exited, for example after
        // dispose.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("savePicture");
            mThread.setUncaughtExceptionHandler((t, e) -> {
                OcrLogger.d("ocr rect view3,thread 'savePicture' error");
                OcrLogger.d(e);
            });
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
        if (mThreadRun != null) {
            mThreadHandler.removeCallbacks(mThreadRun);
        }
        // Posted to the main handler because stopDecoding and the preview pause run there,
        // whatever thread delivered the image.
        mHandler.post(() -> {
            stopDecoding();
            try {
                if (cameraView != null) {
                    cameraView.pausePreview();
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        });
        // Set right away on the calling thread so the listener rejects further frames until the
        // completion below clears it.
        mHandlingData = true;
        File file = FilePathUtils.getFile(context, mOcrImgFilePath, "ocr_img.jpg");
        // Rotation example: with mUseOrientation false and portraitToLandscape true, the image is
        // saved with 90.
        mThreadRun = new CustomOcrRectView2.PreviewDataRunnable(data,
                cameraView.getPreviewWidth(), cameraView.getPreviewHeight(), file,
                mUseOrientation ? orientation : (portraitToLandscape ? 90 : 0),
                isTakePictureWithRect ? mUsedRect : null, () -> {
            // Completion returns to the main thread, clears all three capture flags, then reports
            // the file path.
            mHandler.post(() -> {
                isTakePictureFromPreview = false;
                isTakePictureWithRect = false;
                mHandlingData = false;
                handleResultCallback(file.getAbsolutePath());
            });
        });
        mThreadHandler.post(mThreadRun);
    }

    /**
     * Delivers map results such as recognition output and preview-size updates; nothing happens
     * without a callback.
     */
    private void handleResultCallback(HashMap<String, Object> data) {
        if (callback != null) {
            callback.callback(data);
        }
    }

    private void handleResultCallback(String path) {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("imgPath", path);
        if (callback != null) {
            callback.callback(dataMap);
        }
        // Reports the saved path, then restarts the preview and decoding 800 ms later.
        mHandler.sendEmptyMessageDelayed(START_PREVIEW, 800);
    }

    public void startDecoding() {
        if (getCameraView() != null && !getCameraView().isDestroy()) {
            // canOcrRect follows scanEnable, so with scanning disabled the single TAKE_PREVIEW
            // only logs and the loop stops.
            setCanOcrRect(scanEnable);
            // Removing before sending keeps at most one capture loop running.
            mHandler.removeMessages(TAKE_PREVIEW);
            mHandler.sendEmptyMessage(TAKE_PREVIEW);
        }
    }

    public void stopDecoding() {
        setCanOcrRect(false);
        mHandler.removeMessages(TAKE_PREVIEW);
        // Also cancels a pending preview restart, so a photo flow cannot restart decoding after a
        // stop.
        mHandler.removeMessages(START_PREVIEW);
    }

    private boolean canOcrRect;
    private boolean isCanOcrRect() {
        return canOcrRect;
    }

    private void setCanOcrRect(boolean canOcrRect) {
        this.canOcrRect = canOcrRect;
    }

    private void error(String code, String message) {
        // Every error is logged even when no error callback is registered.
        OcrLogger.d("ocrRectView", "error code " + code + " message " + message);
        if (errorCallback != null) {
            errorCallback.callback(code, message);
        }
    }
}
