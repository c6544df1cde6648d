/*
 * A camera preview view that feeds frames to an OCR engine and reports the recognised fields, or
 * saves a still frame, to callbacks. The camera is opened on a helper thread that the constructor
 * waits for, and preview frames arrive through previewCallback into handleData. From there each
 * frame either goes to OcrManager.recognBC with the recognition rect, or, once a photo has been
 * requested, is written to disk on a "savePicture" HandlerThread. The main-looper mHandler drives
 * the cycle by message code: 206 focuses and requests frames, 202 repeats focusing, 201 reads the
 * engine result, and 203 to 205 report engine errors. startDecoding must run for scanning to
 * begin, and close clears every pending message before releasing the camera.
 */
package com.zenvatro.ocr_plugin.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.zenvatro.util.FilePathUtils;
import com.zenvatro.util.OcrLogger;
import com.zenvatro.util.OnOcrRectCallback;
import com.zenvatro.util.OnOcrRectErrorCallback;
import com.yunmai.cc.idcard.controler.OcrManager;
import com.yunmai.cc.idcard.vo.IdCardInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomOcrRectView
 * description:这是使用扫描用的控件，这里不需要增加view的信息，单一的Surface显示数据即可
 */
public class CustomOcrRectView extends FrameLayout implements SurfaceHolder.Callback {
  private SurfaceView mSurfaceView;
  /**
   * Recognition area in preview-frame coordinates, produced by getViewfinder; when null it is
   * filled lazily from the whole view.
   */
  private Rect mUsedRect;
  private OnOcrRectCallback mCallback;
  private OnOcrRectErrorCallback mErrorCallback;
  private OcrCameraManager mCameraManager;
  /**
   * True until the first 206 message, which does a single focus and then switches to the repeating
   * focus cycle.
   */
  private boolean mAutoFoucs = true;
  private OcrManager mOcrManager;
  private boolean scanEnable = true;
  private boolean takePhotoRotated = true;
  private String mOcrImgFilePath, mOcrHeadImgFilePath;
  private Context mContext;
  private MyOrientationEventListener mOrientationListener;
  private SurfaceHolder mSurfaceHolder;
  private boolean mUseOrientation; //是否根据方向调整图片显示方向
  private final static int REPEAT_AUTOFOCUS_TIME = 1500;
  private final static int START_AUTOFOCUS_TIME = 800;
  private final static int TAKE_PREVIEW_DATA_TIME = 2500;
  private HandlerThread mThread;
  private Handler mThreadHandler;
  private Runnable mThreadRun;
  /**
   * Last overlay rect in view coordinates, kept so a later portraitToLandscape change can
   * recompute mUsedRect from it.
   */
  private Rect overlayRec;
  /**
   * Chooses the saved-image rotation (90 versus 0) and which view dimension sizes the camera
   * preview.
   */
  private boolean portraitToLandscape = true;
  private boolean isTakePictureFromPreview, isTakePictureWithRect;
  private int type = 0;
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set while a captured frame is being saved; handleData drops every frame until the save
   * completion resets it.
   */
  private boolean mHandlingData = false;
  public boolean mCameraError;
  /**
   * Frames are handed straight to handleData on whatever thread the camera API delivers them.
   */
  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      handleData(data);
    }
  };
  /**
   * Main-looper handler that is also passed to OcrCameraManager and OcrManager, so both can post
   * message codes to it.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    // can and count are used only by testForSaveImage.
    boolean can = false;
    int count = 0;
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Same frame path as handleData, but the frame comes from msg.obj; startDecoding sends 200
        // as an empty message, so obj is null and only the 206 focus step is rescheduled.
        case 200: {
          if (mOcrManager == null) {
            mOcrManager = new OcrManager(mHandler, mContext);
          }
          if (mUsedRect == null) {
            mUsedRect = getViewfinder(new Rect(0, 0, getWidth(), getHeight()));
          }
          byte[] yuv = (byte[]) msg.obj;
          if(yuv != null && yuv.length > 0){
            if (isTakePictureFromPreview) {
              onPreviewCallback(yuv);
            } else if (scanEnable) {
              mOcrManager.recognBC(yuv, mCameraManager.getPreviewWidth(), mCameraManager.getPreviewHeight(), mUsedRect);
            }
          }
          // Re-arms the focus step after 800 ms, which keeps the frame cycle going.
          mHandler.sendEmptyMessageDelayed(206, START_AUTOFOCUS_TIME);
          break;
        }
        // Result is ready: pending frame and focus messages are removed so nothing is recognised
        // while the result is read and the image and head files are written.
        case 201: {
          mHandler.removeMessages(200);
          mHandler.removeMessages(206);
          File fileImg = FilePathUtils.getFile(getContext(),mOcrImgFilePath, "ocr_img.jpg");
          String imgPath = fileImg.getAbsolutePath();
          File fileHead = FilePathUtils.getFile(getContext(),mOcrHeadImgFilePath, "ocr_head.jpg");
          String headPath = fileHead.getAbsolutePath();
          IdCardInfo value = mOcrManager.getResult(imgPath, headPath);
          try {
            // The text is decoded as GBK and cut after the last "}" to drop trailing bytes, e.g.
            // "{...}" followed by padding becomes "{...}"; with no "}" the string becomes empty
            // and JSON parsing fails. A null result, a bad charset or a failed cast is caught
            // here, and scanning still resumes below.
            String s = new String(value.getCharInfo(),"gbk");
            s = s.substring(0, s.lastIndexOf("}") + 1);
            handleResultCallback(s, imgPath, headPath);
          } catch (Exception e) {
            e.printStackTrace();
          }
          //稍微延迟下才可以继续识别
          mHandler.sendEmptyMessageDelayed(200, 500);
          mHandler.sendEmptyMessageDelayed(206, START_AUTOFOCUS_TIME);
          break;
        }
        // Repeats autofocus every 2000 ms; stopDecoding does not remove 202, so only close ends
        // this loop.
        case 202: {
          mCameraManager.autoFoucs();
          mHandler.sendEmptyMessageDelayed(202, 2000);
          break;
        }
        // Codes 203 to 205 are engine failures, all reported with error code "3".
        case 203:
          error("3", "引擎过期，请尽快更新！");
          break;
        case 204:
          error("3", "授权失败！");
          break;
        case 205:
          error("3", "引擎初始化失败！");
          break;
        case 206:
          // The first run focuses once, then schedules another 206 and starts the 202 repeat loop
          // 1500 ms later; later runs call autoFocusAndPreviewCallback, and the frame path
          // schedules the next 206.
          if (mAutoFoucs) {
            mCameraManager.autoFoucs();
            mAutoFoucs = false;
            mHandler.sendEmptyMessageDelayed(206, START_AUTOFOCUS_TIME);
            mHandler.sendEmptyMessageDelayed(202, REPEAT_AUTOFOCUS_TIME);
          } else {
            mCameraManager.autoFocusAndPreviewCallback();
          }
          break;
        // 207 is ignored on purpose so it does not fall into the default branch.
        case 207:
          break;
        default:
          // Any unlisted code reinitialises the display and restarts the focus cycle.
          mCameraManager.initDisplay();
          mHandler.sendEmptyMessageDelayed(206, START_AUTOFOCUS_TIME);
          OcrLogger.d("tag", "flutter to android, ocr handler what " + msg.what);
          break;
      }
    }

    private void testForSaveImage(byte[] data){
      // (count++)/8 is 0 only while count is 0 to 7, so the first eight calls save a frame and
      // later calls do not.
      if((count++)/8 == 0){
        can = true;
      }
      if(can){
        can = false;
        FilePathUtils.savePreviewDataToImage(data, mCameraManager.getPreviewWidth(), mCameraManager.getPreviewHeight(), mUsedRect, null, null);
      }
    }
  };
  /**
   * Opens the camera off the main thread; initView joins it, and any failure sets mCameraError.
   */
  private Thread mCameraOpenThread = new Thread(new Runnable() {
    @Override
    public void run() {
      try {
        mCameraManager.openCamera();
      } catch (Exception e) {
        e.printStackTrace();
        mCameraError = true;
      }
    }
  });

  /**
   * All three constructors share initView.
   */
  public CustomOcrRectView(Context context) {
    super(context);
    initView(context);
  }

  public CustomOcrRectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public CustomOcrRectView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void setOcrRectCallback(OnOcrRectCallback callback) {
    mCallback = callback;
  }

  public void setOcrRectErrorCallback(OnOcrRectErrorCallback callback) {
    mErrorCallback = callback;
  }

  /**
   * setParams
   *
   * @param args map数据
   */
  public void setParams(HashMap<String, Object> args) {
    OcrLogger.d("setParams", args);
    // Each key is applied only when present and non-null; a value of the wrong type throws
    // ClassCastException.
    if (args.containsKey("scanEnable")) {
      Boolean enable = (Boolean) args.get("scanEnable");
      if (enable != null) {
        scanEnable = enable;
      }
    }
    if (args.containsKey("type")) {
      Integer ty = (Integer) args.get("type");
      if (ty != null) {
        type = ty;
      }
    }
    if (args.containsKey("takePhotoRotated")) {
      Boolean rotated = (Boolean) args.get("takePhotoRotated");
      if (rotated != null) {
        takePhotoRotated = rotated;
      }
    }
    if (args.containsKey("ocrImgPath")) {
      String path = (String) args.get("ocrImgPath");
      if (path != null) {
        mOcrImgFilePath = path;
      }
    }
    if (args.containsKey("ocrHeadPath")) {
      String path = (String) args.get("ocrHeadPath");
      if (path != null) {
        mOcrHeadImgFilePath = path;
      }
    }
    if (args.containsKey("portraitToLandscape")) {
      Boolean portrait = (Boolean) args.get("portraitToLandscape");
      if (portrait != null) {
        portraitToLandscape = portrait;
        // Recomputes the recognition rect from the stored overlay; a null overlay falls back to
        // the whole view.
        mUsedRect = getViewfinder(overlayRec, portraitToLandscape);
      }
    }
    if (args.containsKey("androidUseImageOrientation")) {
      // A null value turns orientation-based rotation off.
      setUseImageOrientation((Boolean) args.get("androidUseImageOrientation"));
    }
    if (args.containsKey("cameraGravity")) {
      Integer gravity = (Integer) args.get("cameraGravity");
      if (gravity != null) {
        // Codes 1, 2 and 3 map to top, center and bottom; other codes leave the layout unchanged.
        switch (gravity) {
          case 1:
            updateParams(Gravity.TOP);
            break;
          case 2:
            updateParams(Gravity.CENTER);
            break;
          case 3:
            updateParams(Gravity.BOTTOM);
            break;
        }
      }
    }
  }

  /**
   * Sets the surface height to view width times the preview aspect ratio, e.g. a 1920x1080 preview
   * in a 1080-px-wide view gives a height of 1920, then applies the given gravity.
   */
  private void updateParams(int top) {
    SurfaceView view = mSurfaceView;
    if (view == null) return;
    FrameLayout.LayoutParams commentTrackerButtonLayoutParams =
      (FrameLayout.LayoutParams) view.getLayoutParams();
    float ratio = mCameraManager.getPreviewWidth() * 1f / mCameraManager.getPreviewHeight();
    commentTrackerButtonLayoutParams.height = (int) (getMeasuredWidth() * ratio);
    commentTrackerButtonLayoutParams.gravity = top;
    view.setLayoutParams(commentTrackerButtonLayoutParams);
  }

  /**
   * Order matters: the camera manager needs the handler and preview callback before the camera
   * opens, and setParameters registers the surface callback only after the camera is open.
   */
  private void initView(Context context) {
    mContext = context;
    mSurfaceView = new SurfaceView(context);
    mSurfaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(mSurfaceView);
    mCameraManager = new OcrCameraManager(context.getApplicationContext(), mHandler);
    mCameraManager.setPreviewCallback(previewCallback);
    mOrientationListener = new MyOrientationEventListener(context);
    mCameraOpenThread.start();
    try {
      // Blocks the constructor until the open attempt finishes, so mCameraError is final when it
      // is checked below.
      mCameraOpenThread.join();
      mCameraOpenThread = null;
    } catch (Exception e) {
      e.printStackTrace();
      mCameraError = true;
    }
    if (mCameraError) {
      error("1", "照相机未启动！");
    }
    // Runs during construction, before layout, so getWidth and getHeight are still 0 here.
    setParameters();
  }

  //识别构建
  public void setRecognizeRect(Rect rect) {
    // Takes a rect in view coordinates; a null rect means the whole view.
    mUsedRect = getViewfinder(rect, portraitToLandscape);
  }

  public void setOcrImgFilePath(String ocrImgFilePath, String ocrHeadImgFilePath) {
    mOcrImgFilePath = ocrImgFilePath;
    mOcrHeadImgFilePath = ocrHeadImgFilePath;
  }

  public void pause() {
    if (mCameraManager != null) {
      mCameraManager.pauseDisplay();
    }
    if (mOrientationListener != null) {
      mOrientationListener.disable();
    }
  }

  public void resume() {
    // Short-circuit: when the camera is closed, initDisplay in the condition is skipped and the
    // camera is reopened; when it is open, the condition itself restarts the display, and only a
    // false return triggers a reopen.
    if (mCameraManager != null && (!mCameraManager.cameraOpened() || !mCameraManager.initDisplay())) {
      try {
        mCameraManager.openCamera(mSurfaceHolder);
        setParameters();
        mCameraManager.initDisplay();
        startDecoding();
      } catch (Exception e) {
        e.printStackTrace();
        mCameraError = true;
      }
    }
    if (mOrientationListener != null) {
      mOrientationListener.enable();
    }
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

  private class MyOrientationEventListener extends OrientationEventListener {
    private int orientation;

    MyOrientationEventListener(Context context) {
      super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
      // ORIENTATION_UNKNOWN (-1) keeps the previous reading.
      if (orientation == ORIENTATION_UNKNOWN) return;
      this.orientation = orientation;
    }

    /**
     * Buckets degrees into a rotation: above 325 or up to 45 gives 90 for the back camera and 270
     * for the front; 46 to 135 gives 180; 226 to 325 gives 0; 136 to 225 gives 270 for the back
     * and 90 for the front. For example, 100 degrees gives 180.
     */
    private int getRotation() {
      int rotation = 90;
      if (!(orientation <= 325 && orientation > 45)) {
        if (!isCameraFacingBack()) {
          rotation = 270;
        }
      } else if (orientation <= 135) {
        rotation = 180;
      } else if (orientation > 225) {
        rotation = 0;
      } else {
        if (isCameraFacingBack()) {
          rotation = 270;
        }
      }
      OcrLogger.d("orientations", orientation, "use rotation", rotation);
      return rotation;
    }
  }

  public void close() {
    // Pending messages are cleared before the camera closes, including the 202 loop that
    // stopDecoding leaves running.
    stopDecoding();
    mHandler.removeCallbacksAndMessages(null);
    mMainHandler.removeCallbacksAndMessages(null);
    if (mOrientationListener != null) {
      mOrientationListener.disable();
    }
    if (mCameraManager != null) {
      mCameraManager.closeCamera();
    }
    if (mThread != null) {
      mThread.quit();
    }
  }

  public void stopDecoding() {
    mHandler.removeMessages(206);
    mHandler.removeMessages(200);
  }

  public void startDecoding() {
    // Clears first so repeated calls do not stack cycles, then focuses at 800 ms and sends an
    // empty 200 at 1500 ms.
    stopDecoding();
    mHandler.sendEmptyMessageDelayed(206, START_AUTOFOCUS_TIME);
    mHandler.sendEmptyMessageDelayed(200, REPEAT_AUTOFOCUS_TIME);
  }

  public boolean setTorchFlash(boolean open) {
    if (mCameraManager != null) {
      if (open) {
        return mCameraManager.openFlashlight();
      } else {
        // Returns true when the torch is reported closed, and false when there is no camera
        // manager.
        return !mCameraManager.closeFlashlight();
      }
    }
    return false;
  }

  public void takePhotoCamera() {
    if (mCameraManager != null) {
      // Only sets a flag; the next delivered frame is saved instead of recognised.
      isTakePictureFromPreview = true;
    }
  }

  public void takePhotoCameraWithRect() {
    if (mCameraManager != null) {
      isTakePictureFromPreview = true;
      // Same as takePhotoCamera, but the saved frame is cropped to mUsedRect.
      isTakePictureWithRect = true;
    }
  }

  public void setUseImageOrientation(Boolean useImageOrientation) {
    mUseOrientation = useImageOrientation != null && useImageOrientation;
  }

  public void switchCamera() {
    if (mCameraManager != null && mSurfaceHolder != null) {
      mCameraManager.switchCamara(mSurfaceHolder);
    }
  }

  public void checkCameraOpen(){
    if(mCameraManager != null){
      // openCamera is called here only when cameraOpened() is false.
      if(!mCameraManager.cameraOpened()){
        mCameraManager.openCamera();
      }
      startDecoding();
    }
  }

  private void setParameters() {
    // Forces the flash off for the back camera only.
    if(mCameraManager.isCameraFacingBack()){
      mCameraManager.setCameraFlashModel(Camera.Parameters.FLASH_MODE_OFF);
    }
    // Sizes the camera by the view height in landscape mode and by the view width otherwise.
    mCameraManager.setViewHeightOrWidthForCameraWidth(portraitToLandscape ? getHeight() : getWidth());
    mCameraManager.setPreviewSize();
    mCameraManager.setDisplayOrientation();
    int width = mCameraManager.getPreviewWidth();
    int height = mCameraManager.getPreviewHeight();
    // Without a preview size the error is reported and the surface callback is never registered,
    // so surfaceCreated and surfaceChanged will not run for this view.
    if (width == 0 || height == 0) {
      error("1", "照相机未启动！");
      return;
    }
    mSurfaceHolder = mSurfaceView.getHolder();
    mSurfaceHolder.addCallback(this);
    mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  private void error(String code, String msg) {
    OcrLogger.d("ocrRectView", "error code " + code + " message " + msg);
    if (mErrorCallback != null) {
      mErrorCallback.callback(code, msg);
    }
  }

  private boolean isCameraFacingBack(){
    return mCameraManager.isCameraFacingBack();
  }

  /**
   * Lazily creates the engine and the recognition rect, as case 200 does.
   */
  private void handleData(byte[] data) {
    if (mOcrManager == null) {
      mOcrManager = new OcrManager(mHandler, mContext);
    }
    if (mUsedRect == null) {
      mUsedRect = getViewfinder(new Rect(0, 0, getWidth(), getHeight()));
    }
    // A dropped frame returns before rescheduling 206; the save completion restarts the cycle
    // through startDecoding.
    if(mHandlingData){
      OcrLogger.d("handleData mHandlingData true");
      return;
    }
    if(data != null && data.length > 0){
      if (isTakePictureFromPreview) {
        onPreviewCallback(data);
      } else if (scanEnable) {
        mOcrManager.recognBC(data, mCameraManager.getPreviewWidth(), mCameraManager.getPreviewHeight(), mUsedRect);
      }
    }
    mHandler.sendEmptyMessageDelayed(206, START_AUTOFOCUS_TIME);

  }

  /**
   * Reuses the "savePicture" thread while it is alive, otherwise starts a new one.
   */
  private void onPreviewCallback(byte[] data) {
    if (mThread == null || !mThread.isAlive()) {
      mThread = new HandlerThread("savePicture");
      mThread.start();
      mThreadHandler = new Handler(mThread.getLooper());
    }
    // Drops any save still queued, so only the newest frame is written.
    if (mThreadRun != null) {
      mThreadHandler.removeCallbacks(mThreadRun);
    }
    //保存数据
    mCameraManager.pauseDisplay();
    stopDecoding();
    File file = FilePathUtils.getFile(getContext(),mOcrImgFilePath, "ocr_img.jpg");
    mHandlingData = true;
    // The runnable gets the frame, its size, the target file, the rotation and an optional crop;
    // its completion posts to the main thread after 350 ms to restart preview, reset the capture
    // flags and report the file path.
    mThreadRun = new CustomOcrRectView2.PreviewDataRunnable(data,mCameraManager.getPreviewWidth(), mCameraManager.getPreviewHeight(), file,
      getImageRotation(), isTakePictureWithRect ? mUsedRect : null,
      () -> mMainHandler.postDelayed(() -> {
        if (mCameraManager != null) {
          mCameraManager.initDisplay();
          startDecoding();
        }
        isTakePictureFromPreview = false;
        isTakePictureWithRect = false;
        mHandlingData = false;
        handleResultCallback(file.getAbsolutePath());
      }, 350)
    );
    mThreadHandler.post(mThreadRun);
  }

  /**
   * Each top-level key is lowercased and mapped to its nested "value" string, e.g.
   * {"Name":{"value":"X"}} gives name=X; a parse failure is logged and the callback is skipped.
   */
  private void handleResultCallback(String s, String imgPath, String headPath) {
    try {
      JSONObject object = new JSONObject(s);
      HashMap<String, Object> map = new HashMap<>();
      Iterator<String> iterator = object.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        String va = getValue(object, key);
        key = key.toLowerCase();
        map.put(key, va);
      }
      // The path keys are added after the loop; because the loop lowercases keys, they cannot
      // clash with "imgPath" or "headPath".
      map.put("imgPath", imgPath);
      map.put("headPath", headPath);
      if (mCallback != null) {
        mCallback.callback(map);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void handleResultCallback(String imgPath) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("imgPath", imgPath);
    if (mCallback != null) {
      mCallback.callback(map);
    }
  }

  /**
   * Returns null when the key is absent or its value is not an object; a non-string "value" throws
   * ClassCastException, which case 201 catches.
   */
  private String getValue(JSONObject object, String key) throws JSONException {
    String value = null;
    if (object != null && object.has(key)) {
      JSONObject jsonObject = object.optJSONObject(key);
      if (null != jsonObject) {
        value = (String) jsonObject.opt("value");
      }
    }
    return value;
  }

  /**
   * Without orientation tracking, the rotation is 90 in landscape mode and 0 otherwise; with
   * tracking, the listener's value minus 90 modulo 360 is used, e.g. 180 gives 90 and 0 gives 270.
   */
  private int getImageRotation(){
    int rotation;
    if(!mUseOrientation){
      rotation = !portraitToLandscape ? 0 : 90;
    }else {
      if (mOrientationListener == null){
        rotation = 0;
      } else {
        int orientation = mOrientationListener.getRotation();
        switch (orientation){
          case 0:
            rotation = 270;
            break;
          case 90:
            rotation = 0;
            break;
          case 180:
            rotation = 90;
            break;
          case 270:
            rotation = 180;
            break;
          default:
            rotation = 0;
            break;
        }
      }
    }
    return rotation;
  }
  private Rect getViewfinder(Rect rect){
    return getViewfinder(rect,portraitToLandscape);
  }

  /**
   * Side effects: stores portrait as portraitToLandscape and the input rect as overlayRec.
   */
  private Rect getViewfinder(Rect rect, boolean portrait){
    portraitToLandscape = portrait;
    if(rect == null){
      rect = new Rect(0,0,getWidth() ,getHeight());
    }
    overlayRec = rect;
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // The long screen side is paired with preview width and the short side with preview height,
    // whatever the current orientation.
    int screenW = Math.max(dm.widthPixels, dm.heightPixels);
    int screenH =  Math.min(dm.widthPixels, dm.heightPixels);
    int w = mCameraManager.getPreviewWidth();
    int h =  mCameraManager.getPreviewHeight();
    // 屏幕坐标到预览坐标的缩放比例
    float ratioW = w * 1f / screenW;
    float ratioH = h * 1f / screenH;
    int overlayHeight = rect.bottom - rect.top;
    int overlayWidth = rect.right - rect.left;
    int zoomW ,zoomH;
    rect = new Rect();
    int cameraAngle = mCameraManager.getCameraAngle();
    // Example at angle 90: a 1080x2340 screen with a 1920x1080 preview gives ratioW 0.82 and
    // ratioH 1.0. In a 1080-wide view, overlay (100,500,980,1100) becomes left 410, top 100, width
    // 492 and height 880.
    switch (cameraAngle){
      case 90:
        rect.left = (int) (overlayRec.top * ratioW);
        rect.top = (int) ((getWidth() - overlayRec.right) * ratioH);
        zoomW = (int) (overlayHeight * ratioW);
        zoomH = (int) (overlayWidth * ratioH);
        break;
      case 180:
        rect.left = (int) ((getWidth() - overlayRec.right) * ratioW);
        rect.top = (int) ((getHeight() - overlayRec.bottom) * ratioH);
        zoomW = (int) (overlayWidth * ratioW);
        zoomH = (int) (overlayHeight * ratioH);
        break;
      case 270:
        rect.left = (int) ((getHeight() - overlayRec.bottom) * ratioW);
        rect.top = (int) (overlayRec.left * ratioH);
        zoomW = (int) (overlayHeight * ratioW);
        zoomH = (int) (overlayWidth * ratioH);
        break;
      default:
        //0 的情况
        rect.left = (int) (overlayRec.left * ratioW);
        rect.top = (int) (overlayRec.top * ratioH);
        zoomW = (int) (overlayWidth * ratioW);
        zoomH = (int) (overlayHeight * ratioH);
        break;
    }
    rect.right = rect.left + zoomW;
    rect.bottom = rect.top + zoomH;
    return rect;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Reopens a camera that surfaceDestroyed closed.
    if (!mCameraManager.cameraOpened()) {
      mCameraManager.openCamera();
      setParameters();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Without a surface there is nothing to bind the preview to.
    if (holder.getSurface() == null) {
      // preview surface does not exist
      return;
    }
    mSurfaceHolder = holder;
    mCameraManager.setPreviewDisplay(holder);
    //各种需要在预览中设置的参数
    mCameraManager.initDisplay();
    // Starts the focus cycle 500 ms after the display is bound.
    mHandler.sendEmptyMessageDelayed(206, 500);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Releases the camera with the surface; surfaceCreated or resume reopens it.
    mCameraManager.closeCamera();
    mSurfaceHolder = null;
  }

  /**
   * Saves JPEG bytes: they are written as-is when portraitToLandscape is off, otherwise decoded,
   * rotated and downscaled, then re-encoded.
   */
  private class TakePictureRun implements Runnable {
    private final byte[] data;

    TakePictureRun(byte[] data) {
      this.data = data;
    }

    @Override
    public void run() {
      File file = FilePathUtils.getFile(getContext(), mOcrImgFilePath, "ocr_img.jpg");
      String path = file.getAbsolutePath();
      if (!portraitToLandscape) {
        FilePathUtils.savePicture(data, path);
      } else {
        int rotation = getImageRotation();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[100 * 1024];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        //0 表示不缩放
        float scale;
        // Caps the longer side at 1500 px, e.g. 4000x3000 gives scale 0.375 and 1500x1125; 0 means
        // no scaling.
        if (max > 1500) {
          scale = 1500f / max;
        } else {
          scale = 0f;
        }
        OcrLogger.d("rotation", rotation, "scale", scale, "width", width, "height", height);
        Bitmap transformed;
        if (rotation == 0 && scale == 0f) {
          transformed = null;
        } else {
          Matrix matrix = new Matrix();
          if (rotation != 0) {
            matrix.setRotate(rotation, 0f, 0f);
          }
          if (scale != 0f) {
            matrix.preScale(scale, scale);
          }
          // createBitmap shifts the rotated result back into positive coordinates, so rotating
          // about the origin is enough.
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
          transformed = bitmap;
        }
        FilePathUtils.saveBitmapLimitSize(file, bitmap, 80);
        bitmap.recycle();
        // When transformed, bitmap and transformed are the same object, so the isRecycled check
        // skips a second recycle.
        if (transformed != null && !transformed.isRecycled()) {
          transformed.recycle();
        }
      }
      // The callback runs on the main thread, like the other result paths.
      mMainHandler.post(() -> handleResultCallback(path));
    }
  }
}
