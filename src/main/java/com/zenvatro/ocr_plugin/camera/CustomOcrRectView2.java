/*
 * Hosts a camera preview in a FrameLayout and uses its preview frames for two jobs: live text
 * recognition through OcrRectManager, and saving one frame as a JPEG when a photo is requested.
 * Each frame goes from previewCallback to onPreviewDataRun, which posts handleData to a single
 * background HandlerThread. handleData sends the frame either to the recognizer or to
 * PreviewDataRunnable for saving. Recognition outcomes come back as messages to mHandler on the
 * main thread, and saved images are reported from the main thread as well. Both threads share the
 * capture flags, mHandlingData and canOcrRect. Callers drive the camera with resume, pause and
 * close.
 */
package com.zenvatro.ocr_plugin.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zenvatro.util.FilePathUtils;
import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OcrOrientationEventListener;
import com.zenvatro.util.OcrRectManager;
import com.zenvatro.util.OcrUtil;
import com.zenvatro.util.OnOcrRectCallback;
import com.zenvatro.util.OnOcrRectErrorCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomOcrRectView2 extends FrameLayout {

    private Context mContext;
    private OcrCameraPreviewView mCameraPreviewView;
    private OcrOrientationEventListener mOrientationListener;
    private OcrRectManager mRectManager;
    /**
     * Viewfinder rectangle produced by getViewfinder and handed to the rect manager; it is also
     * the crop area when a capture was started with takePhotoCameraWithRect.
     */
    private Rect mUsedRect;
    private String mOcrImgFilePath;
    private String mOcrHeadImgFilePath;
    /**
     * Caller-supplied recognition area; when null, getViewfinder substitutes the full clamped view
     * area and stores that here.
     */
    private Rect overlayRec;

    private OnOcrRectCallback mCallback;
    private OnOcrRectErrorCallback mErrorCallback;

    /**
     * When set, the next frame reaching handleData is saved as a photo instead of being
     * recognized; the save completion and close clear it.
     */
    public boolean isTakePictureFromPreview = false;
    private boolean isTakePictureWithRect = false;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mUseOrientation;
    private boolean scanEnable = true;
    private boolean takePhotoRotated = true;
    /**
     * With image orientation disabled, this selects a fixed 90 degree rotation for saved images
     * instead of 0; TakePictureRun also reads it to decide whether to re-encode.
     */
    private boolean portraitToLandscape = true;
    private int type = 0;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    /**
     * Most recently posted background runnable; getThread removes it if it is still queued, so a
     * backlog of frames collapses to the newest one.
     */
    private Runnable mThreadRun;

    public CustomOcrRectView2(Context context) {
        super(context);
        initView(context);
    }

    public CustomOcrRectView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomOcrRectView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here. mHandler and previewCallback are field initializers, so they
     * already exist when this runs and can be passed to the rect manager and the preview view.
     */
    private void initView(Context context) {
        mContext = context;
        mCameraPreviewView = new OcrCameraPreviewView(context);
        addView(mCameraPreviewView);
        mOrientationListener = new OcrOrientationEventListener(context);
        mRectManager = OcrRectManager.get(context, mHandler);
        mCameraPreviewView.setPreviewCallback(previewCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * Unlike close, leaves queued handler messages and capture flags untouched, so a capture in
     * progress can still complete after resume.
     */
    public void pause() {
        if (mCameraPreviewView != null) {
            stopDecoding();
            mCameraPreviewView.stopPreview();
            mCameraPreviewView.releaseCamera();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    public void setRecognizeRect(Rect rect) {
        overlayRec = rect;
        updateRect();
    }

    /**
     * 重新开始预览和识别
     * 请和{@link #pause()}、{@link #checkCameraOpen()},  {@link #close()}
     * 配合使用
     */
    public void resume() {
        // Order matters: the camera must be open before the preview starts, and decoding is
        // enabled last so that frames reach the recognizer only once a preview is running.
        if (mCameraPreviewView != null) {
            checkCameraOpen();
            mCameraPreviewView.startPreview();
            startDecoding();
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    public void close() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.stopPreview();
            mCameraPreviewView.releaseCamera();
        }
        // Drops pending recognition messages and any delayed save completion or preview restart
        // that was already posted.
        mHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
        // The dropped save completion would have cleared these; resume() reuses this view.
        mHandlingData = false;
        isTakePictureFromPreview = false;
        isTakePictureWithRect = false;
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        // The background thread is quit rather than kept; getThread sees it is no longer alive and
        // starts a fresh one on the next frame.
        if (mThread != null) {
            mThread.quit();
        }
    }

    /**
     * 设置识别结果图片存放路径。
     */
    public void setOcrImgFilePath(String ocrImgFilePath, String ocrHeadImgFilePath) {
        mOcrImgFilePath = ocrImgFilePath;
        mOcrHeadImgFilePath = ocrHeadImgFilePath;
    }

    public void setUseImageOrientation(Boolean androidUseImageOrientation) {
        // A null flag counts as false, so orientation-based rotation is off unless it is set to
        // true explicitly.
        mUseOrientation = androidUseImageOrientation != null && androidUseImageOrientation;
    }

    public void switchCamera() {
        if (mCameraPreviewView != null) {
            // A camera switch can change the camera size and angle, so decoding is re-enabled and
            // the viewfinder is mapped again for the new camera.
            mCameraPreviewView.switchCamera();
            startDecoding();
            updateRect();
        }
    }

    public void checkCameraOpen() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.checkCameraOpen();
            startDecoding();
        }
    }

    /**
     * 根据isFlashLightOpen 打开或关闭闪光灯
     */
    public boolean setTorchFlash(boolean isFlashLightOpen) {
        // Reports whatever the preview view returns for the flashlight change, or false when there
        // is no preview view.
        if (mCameraPreviewView != null) {
            if (isFlashLightOpen) {
                return mCameraPreviewView.openFlashlight();
            } else {
                return mCameraPreviewView.closeFlashlight();
            }
        } else {
            return false;
        }
    }

    public void stopDecoding() {
        setCanOcrRect(false);
    }

    public void startDecoding() {
        // Decoding follows scanEnable, so when scanning is disabled through setParams it stays off
        // even after resume or a finished capture.
        setCanOcrRect(scanEnable);
    }

    public void setOcrRectCallback(OnOcrRectCallback callback) {
        mCallback = callback;
    }

    public void setOcrRectErrorCallback(OnOcrRectErrorCallback callback) {
        mErrorCallback = callback;
    }

    /**
     * Each key is applied only when present and non-null. A value of the wrong type makes the cast
     * throw ClassCastException.
     */
    public void setParams(HashMap<String, Object> params) {
        OcrLogger.d("setParams", params);
        if (params.containsKey("scanEnable")) {
            Boolean scanEnable = (Boolean) params.get("scanEnable");
            if (scanEnable != null) {
                this.scanEnable = scanEnable;
            }
            if (this.scanEnable) {
                startDecoding();
            } else {
                stopDecoding();
            }
        }

        if (params.containsKey("type")) {
            Integer type = (Integer) params.get("type");
            if (type != null) {
                this.type = type;
            }
        }
        if (params.containsKey("takePhotoRotated")) {
            Boolean takePhotoRotated = (Boolean) params.get("takePhotoRotated");
            if (takePhotoRotated != null) {
                this.takePhotoRotated = takePhotoRotated;
            }
        }

        if (params.containsKey("ocrImgPath")) {
            String ocrImgPath = (String) params.get("ocrImgPath");
            if (ocrImgPath != null) {
                this.mOcrImgFilePath = ocrImgPath;
            }
        }
        if (params.containsKey("ocrHeadPath")) {
            String ocrHeadPath = (String) params.get("ocrHeadPath");
            if (ocrHeadPath != null) {
                this.mOcrHeadImgFilePath = ocrHeadPath;
            }
        }
        if (params.containsKey("portraitToLandscape")) {
            Boolean portrait = (Boolean) params.get("portraitToLandscape");
            if (portrait != null) {
                portraitToLandscape = portrait;
                // The rotation choice affects how the viewfinder maps onto the preview, so the
                // rect is recomputed at once.
                updateRect();
            }
        }
        if (params.containsKey("androidUseImageOrientation")) {
            Boolean androidUseImageOrientation = (Boolean) params.get("androidUseImageOrientation");
            setUseImageOrientation(androidUseImageOrientation);
        }
        if (params.containsKey("cameraGravity")) {
            Integer cameraGravity = (Integer) params.get("cameraGravity");
            if (cameraGravity != null) {
                // Only 1, 2 and 3 are recognised; any other value leaves the current gravity in
                // place.
                switch (cameraGravity) {
                    case 2:// 预览显示在中间
                        updateGravity(Gravity.CENTER);
                        break;
                    case 1:// 预览显示在顶部
                        updateGravity(Gravity.TOP);
                        break;
                    case 3:// 预览显示在底部
                        updateGravity(Gravity.BOTTOM);
                        break;
                }
            }
        } else {
            // Without the key, the stored gravity field (CENTER by default) is pushed to the
            // preview view again.
            updateGravity(cameraGravity);
        }
    }

    private int cameraGravity = Gravity.CENTER;

    /**
     * When there is no preview view it returns early, and the stored gravity is then left
     * unchanged as well.
     */
    private void updateGravity(int cameraGravity) {
        if (mCameraPreviewView == null) {
            return;
        }
        mCameraPreviewView.setCameraGravity(cameraGravity);
        this.cameraGravity = cameraGravity;
    }

    private void updateRect() {
        // Computes the viewfinder from the current overlay rect and gives it to the rect manager
        // along with the current preview size.
        mUsedRect = getViewfinder(overlayRec, portraitToLandscape);
        OcrLogger.d("mUsedRect", mUsedRect);
        mRectManager.setOcrRect(mCameraPreviewView.getPreviewWidth(), mCameraPreviewView.getPreviewHeight(), mUsedRect);
    }

    /**
     * Every camera frame takes the same path as a re-queued message 200: through onPreviewDataRun
     * onto the background thread.
     */
    private final Camera.PreviewCallback previewCallback = (data, camera) -> onPreviewDataRun(data);

    private void handleData(byte[] data) {
        // While a captured frame is being saved, every incoming frame is dropped, so recognition
        // and a second capture cannot overlap the save.
        if (mHandlingData) {
            OcrLogger.d("handleData mHandlingData true");
            return;
        }
        if (data != null && data.length > 0) {
            // A pending capture takes priority; the frame is recognized only when no capture is
            // pending and decoding is enabled.
            if (isTakePictureFromPreview) {
                onPreviewCallback(data);
            } else if (isCanOcrRect()) {
                mRectManager.ocrRectData(data);
            }
        }
    }

    private boolean canOcrRect = false;

    private boolean isCanOcrRect() {
        return canOcrRect;
    }

    private void setCanOcrRect(boolean canOcrRect) {
        this.canOcrRect = canOcrRect;
    }

    /**
     * Receives the rect manager's messages on the main thread: 201 means a result is ready, 200
     * carries a frame to process again, 203 to 205 are reported as errors with code 3, and 202,
     * 206 and 207 are ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201: {
                    // 识别结果
                    stopDecoding();
                    // Removes any queued frames so that they are not recognized while the result
                    // is being read and delivered.
                    mHandler.removeMessages(200);
                    String path = FilePathUtils.getFile(getContext(), mOcrImgFilePath,
                            "ocr_img.jpg").getAbsolutePath();
                    String headPath = FilePathUtils.getFile(getContext(), mOcrHeadImgFilePath,
                            "ocr_head.jpg").getAbsolutePath();
                    String result = mRectManager.getRectResult(path, headPath);
                    // A null result produces no callback, but decoding is still turned back on
                    // below.
                    if (result != null) {
                        handleResultCallback(result, path, headPath);
                    }
                    startDecoding();
                }
                break;
                case 200: {
                    OcrLogger.d("------------------------------------data ok handle");
                    // The frame goes back through the normal frame path, including the
                    // preview-size check in onPreviewDataRun.
                    byte[] data = (byte[]) msg.obj;
                    if (data != null && data.length > 0) {
                        onPreviewDataRun(data);
                    }
                }
                break;
                case 205:
                    error("3", "引擎初始化失败！");
                    break;
                case 204:
                    error("3", "授权失败！");
                    break;
                case 203:
                    error("3", "引擎过期，请尽快更新！");
                    break;
                case 202:
                case 206:
                case 207:
                    break;
                // Any other message code restarts the preview and is logged.
                default:
                    if (mCameraPreviewView != null) {
                        mCameraPreviewView.startPreview();
                    }
                    OcrLogger.d("tag", "flutter to android, ocr handler what " + msg.what);
                    break;
            }
        }
    };

    /**
     * With orientation disabled the result is fixed: 90 when portraitToLandscape is set, otherwise
     * 0. Otherwise the listener is told which way the camera faces and its rotation is returned.
     */
    private int getImageRotation() {
        if (!mUseOrientation) {
            return portraitToLandscape ? 90 : 0;
        }
        if (mOrientationListener == null) {
            return 0;
        }
        mOrientationListener.setCameraFacingBack(mCameraPreviewView.isCameraFacingBack());
        return mOrientationListener.getRotation();
    }

    /**
     * Has side effects: it overwrites the portraitToLandscape field and stores the rect it
     * actually used in overlayRec.
     */
    private Rect getViewfinder(Rect rect, boolean portraitToLandscape) {
        this.portraitToLandscape = portraitToLandscape;
        int cameraWidth = mCameraPreviewView.getCameraWidth();
        int cameraHeight = mCameraPreviewView.getCameraHeight();
        int width = getWidth();
        int height = getHeight();
        // Clamps the default area to the camera size when that size is known. For example, a
        // 1080x1920 view with a 1280x720 camera gives 1080x720; a camera size of zero or less
        // leaves the view size unchanged.
        if (cameraWidth > 0) {
            width = Math.min(cameraWidth, width);
        }
        if (cameraHeight > 0) {
            height = Math.min(cameraHeight, height);
        }
        if (rect == null) {
            rect = new Rect(0, 0, width, height);
        }
        overlayRec = rect;
        // 通过摄像头的不同位置 获取不同的矩形结果
        if (mCameraPreviewView == null) {
            return rect;
        }
        // OcrUtil turns the view-space rect into the returned rectangle from the camera angle, the
        // gravity and the preview, camera and view sizes.
        return OcrUtil.getViewRect(rect, mCameraPreviewView.getCameraAngle(), cameraGravity,
                mCameraPreviewView.getPreviewWidth(),
                mCameraPreviewView.getPreviewHeight(),
                cameraWidth, cameraHeight, getWidth(), getHeight());
    }

    //识别结果回传
    private void handleResultCallback(String result, String path, String headPath) {
        // Flattens the result JSON. For example, {"Name":{"value":"Ann"}} becomes name=Ann, plus
        // imgPath and headPath. Malformed JSON is only printed and no callback is made.
        try {
            JSONObject json = new JSONObject(result);
            HashMap<String, Object> resultMap = new HashMap<>();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = getValue(json, key);
                // Keys are lower-cased, so two keys that differ only in case end up as one entry,
                // and whichever comes later in iteration wins.
                resultMap.put(key.toLowerCase(), value);
            }
            resultMap.put("imgPath", path);
            resultMap.put("headPath", headPath);
            if (mCallback != null) {
                mCallback.callback(resultMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //识别结果回传
    private void handleResultCallback(String path) {
        // Capture result: the map holds only the saved image path, with no recognized fields.
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("imgPath", path);
        if (mCallback != null) {
            mCallback.callback(resultMap);
        }
    }

    /**
     * Gives null when the key is missing or its value is not a nested object.
     */
    private String getValue(JSONObject data, String key) throws JSONException {
        String value = null;
        if (data != null && data.has(key)) {
            JSONObject tmp = data.optJSONObject(key);
            if (tmp != null) {
                value = (String) tmp.opt("value");
            }
        }
        return value;
    }

    private void error(String code, String message) {
        OcrLogger.d("ocrRectView", "error code " + code + " message " + message);
        if (mErrorCallback != null) {
            mErrorCallback.callback(code, message);
        }
    }

    /**
     * Only sets a flag; the photo is the next preview frame that handleData processes, so nothing
     * happens until a frame arrives.
     */
    public void takePhotoCamera() {
        if (mCameraPreviewView != null) {
            isTakePictureFromPreview = true;
        }
    }

    /**
     * Same as takePhotoCamera, but the saved frame is cropped to mUsedRect when that rect fits
     * inside it.
     */
    public void takePhotoCameraWithRect() {
        if (mCameraPreviewView != null) {
            isTakePictureFromPreview = true;
            isTakePictureWithRect = true;
        }
    }

    private void onPictureTaken(byte[] data, Camera camera) {
        mThread = getThread();
        if (mThreadRun != null) {
            mThreadHandler.removeCallbacks(mThreadRun);
        }
        mThreadRun = new TakePictureRun(data);
        mThreadHandler.post(mThreadRun);
        mMainHandler.postDelayed(() -> mCameraPreviewView.startPreview(), 350);
    }

    private void onPreviewDataRun(byte[] data) {
        if (mRectManager.isNeedUpdatePreviewSize()) {
            mRectManager.setOcrRect(mCameraPreviewView.getPreviewWidth(), mCameraPreviewView.getPreviewHeight(), null);
        }
        mThread = getThread();
        mThreadRun = () -> handleData(data);
        mThreadHandler.post(mThreadRun);
    }

    private HandlerThread getThread() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread("savePicture");
            OcrLogger.d("mThread HandlerThread");
            mThread.setUncaughtExceptionHandler((t, e) -> {
                OcrLogger.d("ocrRectView2 thread savePicture exception");
                OcrLogger.d(e);
            });
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
        }
        if (mThreadRun != null) {
            mThreadHandler.removeCallbacks(mThreadRun);
        }
        return mThread;
    }

    /**
     * Saves an encoded picture to the OCR image path on the background thread, then reports the
     * path on the main thread.
     */
    public class TakePictureRun implements Runnable {

        private final byte[] data;

        TakePictureRun(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            File file = FilePathUtils.getFile(getContext(), mOcrImgFilePath, "ocr_img.jpg");
            String path = file.getAbsolutePath();
            // Without portrait-to-landscape, the bytes are written unchanged, with no decoding,
            // rotation or scaling.
            if (!portraitToLandscape) {
                FilePathUtils.savePicture(data, path);
            } else {
                int rotation = getImageRotation();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[100 * 1024];
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Limits the longer side to 1500. For example, 3000x2000 gives a scale of 0.5 and
                // a 1500x1000 result; a scale of 0 means no resize.
                int max = Math.max(w, h);
                float scale = 0;
                if (max > 1500) {
                    scale = 1500f / max;
                }
                OcrLogger.d("rotation", rotation, "scale", scale, "width", w, "height", h);
                Bitmap b2 = null;
                if (rotation != 0 || scale != 0) {
                    Matrix matrix = new Matrix();
                    if (rotation != 0) {
                        // preScale makes scaling happen before the rotation. A 3000x2000 image
                        // rotated by 90 therefore comes out as 1000x1500, and createBitmap shifts
                        // the result back into positive coordinates.
                        matrix.setRotate(rotation, 0f, 0f);
                    }
                    if (scale != 0) {
                        matrix.preScale(scale, scale);
                    }
                    b2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    bitmap = b2;
                }
                FilePathUtils.saveBitmapLimitSize(file, bitmap, 80);
                bitmap.recycle();
                if (b2 != null && !b2.isRecycled()) {
                    b2.recycle();
                }
            }
            // The callback is posted to the main thread because this runs on the background
            // HandlerThread.
            mMainHandler.post(() -> handleResultCallback(path));
        }
    }

    /**
     * Converts one preview frame into a bitmap, then optionally crops, scales and rotates it,
     * writes it as a JPEG at quality 80, and finally runs the completion.
     */
    public static class PreviewDataRunnable implements Runnable {

        private final byte[] data;
        private final int previewWidth;
        private final int previewHeight;
        private final File saveFile;
        private final Runnable complete;
        private final int rotation;
        private final int imageFormat;
        private final Rect useRect;

        public PreviewDataRunnable(byte[] data, int previewWidth, int previewHeight,
                                   File saveFile, int rotation, int imageFormat, Rect useRect,
                                   Runnable complete) {
            this.data = data;
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.saveFile = saveFile;
            this.complete = complete;
            this.rotation = rotation;
            this.imageFormat = imageFormat;
            this.useRect = useRect;
        }


        /**
         * Assumes NV21, the default preview format for android.hardware.Camera.
         */
        public PreviewDataRunnable(byte[] data, int previewWidth, int previewHeight,
                                   File saveFile, int rotation, Rect useRect, Runnable complete) {
            this(data, previewWidth, previewHeight, saveFile, rotation,
                    ImageFormat.NV21, useRect, complete);
        }

        @Override
        public void run() {
            Bitmap bitmap = getBitmap();
            // The completion runs even when no bitmap could be made; it is what clears
            // mHandlingData, and frames would be dropped indefinitely without it.
            if (bitmap == null) {
                if (complete != null) {
                    complete.run();
                }
                return;
            }
            try {
                saveBitmap(bitmap);
            } catch (Exception e) {
                OcrLogger.d(e);
            }
            if (complete != null) {
                complete.run();
            }
        }

        private Bitmap getBitmap() {
            try {
                byte[] _data = data;
                // An empty frame gives null. A null array throws inside the try, is caught, and
                // also gives null.
                if (_data.length == 0) {
                    OcrLogger.d("PreviewDataRunnable data is empty data.length == 0");
                    return null;
                }
                // Raw NV21 cannot be decoded by BitmapFactory, so the whole frame is first
                // compressed to a JPEG at quality 100; any other format is decoded as
                // already-encoded bytes.
                if (ImageFormat.NV21 == imageFormat) {
                    YuvImage yuvimage = new YuvImage(data, imageFormat, previewWidth, previewHeight, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    yuvimage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, baos);
                    _data = baos.toByteArray();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                return BitmapFactory.decodeByteArray(_data, 0, _data.length, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private void saveBitmap(Bitmap bitmap) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int max = Math.max(w, h);
            float scale = 0;
            if (max > 1500) {
                scale = 1500f / max;
            }
            OcrLogger.d("rotation", rotation, "scale", scale, "useRect", useRect, w, h);
            Bitmap b2 = null;
            // Crop coordinates are in the unrotated frame, because createBitmap applies the source
            // rect before the matrix.
            if (rotation != 0 || scale != 0 || useRect != null) {
                Matrix matrix = new Matrix();
                if (rotation != 0) {
                    matrix.setRotate(rotation, 0f, 0f);
                }
                if (scale != 0) {
                    matrix.preScale(scale, scale);
                }
                try {
                    // A crop is used only if it lies inside the frame. For example, a rect from
                    // (100,50) to (600,350) in a 1280x720 frame gives 500x300, then 300x500 after
                    // a 90 degree rotation; a rect that does not fit falls back to the whole
                    // frame.
                    if (useRect != null && (useRect.left + useRect.width()) <= w && (useRect.top + useRect.height()) <= h) {
                        b2 = Bitmap.createBitmap(bitmap, useRect.left, useRect.top,
                                useRect.width(), useRect.height(), matrix, true);
                    } else {
                        b2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bitmap = b2;
                b2 = null;
            }
            // Any earlier capture at the same path is deleted before the new file is written.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            FilePathUtils.saveBitmap(saveFile, bitmap,
                    Bitmap.CompressFormat.JPEG, 80);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (b2 != null && !b2.isRecycled()) {
                b2.recycle();
            }
        }
    }

    /**
     * Set on the background thread when a save starts; cleared on the main thread by the save
     * completion or by close.
     */
    private boolean mHandlingData = false;

    /**
     * Runs on the background thread from handleData. The preview and recognition are paused so
     * that no new frames or results compete with the save.
     */
    private void onPreviewCallback(byte[] data) {
        mThread = getThread();
        mCameraPreviewView.stopPreview();
        // 拍照过程中暂停识别
        stopDecoding();
        final File file = FilePathUtils.getFile(getContext(), mOcrImgFilePath, "ocr_img.jpg");
        int rotation = getImageRotation();
        OcrLogger.d("preview getImageRotation", rotation, "androidUseImageOrientation",
                mUseOrientation, "portraitToLandscape", portraitToLandscape);
        // Set before the save is queued, so frames already in flight are dropped by handleData.
        mHandlingData = true;
        Runnable saveRun = new PreviewDataRunnable(data, mCameraPreviewView.getPreviewWidth(),
                mCameraPreviewView.getPreviewHeight(), file, rotation,
                isTakePictureWithRect ? mUsedRect : null,
                () -> mMainHandler.postDelayed(() -> {
                    if (mCameraPreviewView != null) {
                        mCameraPreviewView.startPreview();
                        startDecoding();
                    }
                    isTakePictureFromPreview = false;
                    isTakePictureWithRect = false;
                    mHandlingData = false;
                    handleResultCallback(file.getAbsolutePath());
                }, 350l));
        // Posted to the same thread that is running this method, so the save starts only after the
        // current handleData call returns.
        mThreadHandler.post(saveRun);
    }
}
