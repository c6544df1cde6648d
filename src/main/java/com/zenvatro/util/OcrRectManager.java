/*
 * Holds camera geometry helpers and a recognition manager whose base form does nothing. get()
 * returns OcrRectManager32 when supportOcr passes and this no-op base otherwise. The preview
 * callback hands each frame to sendPreviewDataToOcr, which only the subclass fills in.
 * handleResultCallback flattens a JSON result string into a map, and getViewfinder maps an
 * on-screen box into camera-preview coordinates.
 */
package com.zenvatro.util;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrRectManager {


  //根据native库目录判断当前是否支持Ocr
  public static boolean supportOcr(Context context) {
    String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
    OcrLogger.i(nativeLibraryDir);
    // True for any path that does not end in "arm64". This decides which class get() builds.
    return !nativeLibraryDir.endsWith("arm64");
  }

  //获取相机在硬件上的角度
  public static int getCameraOrientation(int currentCameraIndex) {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(currentCameraIndex, cameraInfo);
    return cameraInfo.orientation;
  }

  //获取屏幕当前的方向
  public static int getDisplayOrientation(Context mContext) {
    int displayRotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
        .getRotation();
    // ROTATION_0 and any unlisted value fall through and leave 0.
    int rotate = 0;
    switch (displayRotation) {
      case Surface.ROTATION_90:
        rotate = 90;
        break;
      case Surface.ROTATION_180:
        rotate = 180;
        break;
      case Surface.ROTATION_270:
        rotate = 270;
        break;
    }

    return rotate;
  }

  //根据屏幕方向和相机硬件方向计算相机需要旋转的角度
  public static int getCameraAngle(Context mContext, int currentCameraIndex) {

    int systemOrientation = getDisplayOrientation(mContext);
    int hardOrientation = getCameraOrientation(currentCameraIndex);

    int rotate;
    // Only an index equal to the CAMERA_FACING_FRONT constant takes the mirrored formula. With
    // display 0, a front camera at 270 gives (360-270)%360=90, and a back camera at 90 gives 90.
    if (currentCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      rotate = (hardOrientation + systemOrientation) % 360;
      rotate = (360 - rotate) % 360;
    } else {
      // Adding 360 keeps the value non-negative before the modulo, so hardware 0 with display 90
      // gives 270.
      rotate = (hardOrientation - systemOrientation + 360) % 360;
    }

    return rotate;
  }


  public static OcrRectManager get(Context mContext, Handler handler) {
    return supportOcr(mContext) ? new OcrRectManager32(mContext, handler) : new OcrRectManager();
  }

  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      sendPreviewDataToOcr(data);
    }
  };

  public Camera.PreviewCallback getPreviewCallback() {
    return previewCallback;
  }

  public boolean isNeedUpdatePreviewSize() {
    // The base never asks for a preview size. Only OcrRectManager32 overrides this.
    return false;
  };

  /**
   * Empty here, so frames from the base preview callback are dropped.
   */
  public void sendPreviewDataToOcr(byte[] data) {
  }

  public void ocrRectData(byte[] data) {
  }

  public String getRectResult(String bmpPath, String headPath) {
    return null;
  }

  public void ocrRectData(byte[] data, int width, int height) {
  }

  public void setOcrRect(int mPreviewWidth, int mPreviewHeight, Rect ocrRect) {
  }

  /**
   * Each top-level key is lowercased and mapped to the string under its nested "value", or to null
   * when the entry is not a JSON object. The two paths are then added. Invalid JSON returns null.
   */
  public static HashMap<String, Object> handleResultCallback(String result, String mPicturePath, String mHeadPath) {
    try {
      JSONObject map = new JSONObject(result);
      HashMap<String, Object> re = new HashMap<>();
      Iterator<String> keys = map.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        String value = getValue(map, key);
        re.put(key.toLowerCase(), value);
      }
      re.put("imgPath", mPicturePath);
      re.put("headPath", mHeadPath);
      return re;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String getValue(JSONObject map, String key) throws JSONException {
    String value = null;
    if (map != null) {
      if (map.has(key)) {
        JSONObject tmpObj = map.optJSONObject(key);
        if (tmpObj != null) {
          value = (String) tmpObj.opt("value");
        }
      }
    }
    return value;
  }

  public static Rect getViewfinder(Rect box, int mScreenWidth, int mScreenHeight, Size mCameraSize) {
    // Both offsets default to zero.
    return getViewfinder(box, mScreenWidth, mScreenHeight, mCameraSize, 0, 0);
  }

  //    返回的框框是针对previewSize 的
  public static Rect getViewfinder(Rect box, int mScreenWidth, int mScreenHeight, Size mCameraSize, int dx,
                                   int dy) {
    if (box == null) {
      //                默认使用全屏
      box = new Rect(0, 0, mScreenWidth, mScreenHeight);
    }
    OcrLogger.d();
    // With a zero size the box comes back unchanged, still in screen coordinates.
    if (mScreenWidth == 0 || mScreenHeight == 0 || mCameraSize.getHeight() == 0) {
      return box;
    }
    // Long sides are paired with long sides and short with short, so portrait and landscape
    // screens scale the same way.
    int mTargetWidth = Math.max(mScreenHeight, mScreenWidth);//使用方向的长
    int mTargetHeight = Math.min(mScreenHeight, mScreenWidth);//使用方向的短
    int mCameraWidth = Math.max(mCameraSize.getWidth(), mCameraSize.getHeight());
    int mCameraHeight = Math.min(mCameraSize.getWidth(), mCameraSize.getHeight());
    int boxWidth = Math.max(box.width(), box.height());
    int boxHeight = Math.min(box.width(), box.height());

    //图片的宽高比
    float imageRate = (mCameraWidth * 1.0f / mCameraHeight);
    //view的宽高比
    float viewRate = (mTargetWidth * 1.0f / mTargetHeight);
    //按图片比例填满view的短边时对应的长边
    float fullWidth = mTargetHeight * imageRate;
    //计算实际显示的高和宽
    float activeHeight = mTargetWidth > fullWidth ? mTargetHeight : mTargetWidth / imageRate;
    float activeWidth = mTargetWidth;
    if (mTargetHeight == activeHeight) {
      activeWidth = fullWidth;
    }

    // changeRate is the larger aspect ratio over the smaller, so it is never below 1. Example:
    // screen 1080x2160, camera 1920x1080, no box. This gives fullWidth 1920, an active area of
    // 1920x1080, changeRate 2/1.778=1.125 and half sizes 960 and 480, so the result is
    // (0,60,1920,1020).
    float changeRate = viewRate > imageRate ? viewRate / imageRate : imageRate / viewRate;

    // Offsets follow the long/short frame: on a portrait screen dy moves x and -dx moves y.
    float centerX = (mCameraWidth / 2.0f) + (mScreenWidth == mTargetWidth ? dx : dy);
    float centerY = (mCameraHeight / 2.0f) + (mScreenWidth == mTargetWidth ? dy : -dx);
    float halfRectWidth = (boxWidth * mCameraWidth) / (activeWidth * changeRate) / 2.0f;
    float halfRectHeight = (boxHeight * mCameraHeight) / (activeHeight * changeRate) / 2.0f;

    Rect mFramingRect = new Rect((int) (centerX - halfRectWidth), (int) (centerY - halfRectHeight),
            (int) (centerX + halfRectWidth),
            (int) (centerY + halfRectHeight));
    // The rect is clamped into the preview. A right or bottom edge at or below zero is reset to
    // the full extent.
    if (mFramingRect.left < 0) {
      mFramingRect.left = 0;
    }
    if (mFramingRect.top < 0) {
      mFramingRect.top = 0;
    }
    if (mFramingRect.right <= 0 || mFramingRect.right > mCameraWidth) {
      mFramingRect.right = mCameraWidth;
    }
    if (mFramingRect.bottom <= 0 || mFramingRect.bottom > mCameraHeight) {
      mFramingRect.bottom = mCameraHeight;
    }
    return mFramingRect;
  }

}
