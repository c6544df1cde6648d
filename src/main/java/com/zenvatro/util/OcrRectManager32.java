/*
 * Drives the external OcrManager with camera preview frames. The preview callback posts each frame
 * to the handler as a message with what=200 and the bytes as obj. ocrRectData passes a frame, a
 * size and the crop rect to recognBC. setOcrRect must record a nonzero preview size first, which
 * isNeedUpdatePreviewSize reports. getRectResult later reads the recognized text as a string.
 */
package com.zenvatro.util;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.yunmai.cc.idcard.controler.OcrManager;
import com.yunmai.cc.idcard.vo.IdCardInfo;

class OcrRectManager32 extends OcrRectManager {
  private final String TAG = "OcrRectManager";
  private OcrManager mOcrManager;
  private final Context mContext;
  private final Handler mHandler;
  private int mPreviewWidth, mPreviewHeight;
  private Rect mUsedRect;

  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      sendPreviewDataToOcr(data);
    }
  };

  public OcrRectManager32(Context mContext, Handler mHandler) {
    this.mContext = mContext;
    this.mHandler = mHandler;
    mOcrManager = new OcrManager(mHandler, mContext);
  }

  @Override
  public boolean isNeedUpdatePreviewSize() {
    // Stays true until setOcrRect has stored both sides as nonzero.
    return mPreviewHeight == 0 || mPreviewWidth == 0;
  }

  @Override
  public void setOcrRect(int w, int h, Rect ocrRect) {
    this.mPreviewWidth = w;
    this.mPreviewHeight = h;
    // A null or zero-width rect keeps the previous mUsedRect. Otherwise the caller's Rect is
    // clamped in place and stored by reference.
    if (ocrRect != null) {
      //避免坐标小于0
      if (ocrRect.width() > 0) {
        if (ocrRect.top < 0) {
          ocrRect.top = 0;
        }
        if (ocrRect.bottom < 0) {
          ocrRect.bottom = 0;
        }
        if (ocrRect.right < 0) {
          ocrRect.right = 0;
        }
        if (ocrRect.left < 0) {
          ocrRect.left = 0;
        }
        mUsedRect = ocrRect;
      }
    }

    OcrLogger.d("ocr rect,left,top-right,bottom", mUsedRect, "preview w*h", w, h);
  }

  @Override
  public void ocrRectData(byte[] data) {
    // The manager is rebuilt lazily whenever the field is null.
    if (mOcrManager == null) {
      mOcrManager = new OcrManager(mHandler, mContext);
    }
    if (data != null && data.length > 0) {
      OcrLogger.d("ocr preivew w*h", mPreviewWidth, mPreviewHeight, mUsedRect);
      // Without a rect, recognition covers the whole preview. Any exception from recognBC is
      // printed and that frame is skipped.
      if (mUsedRect == null) {
        mUsedRect = new Rect(0, 0, mPreviewWidth, mPreviewHeight);
        OcrLogger.d("ocr mUsedRect null,set to default", mUsedRect);

      }
      try {
        mOcrManager.recognBC(data, mPreviewWidth, mPreviewHeight, mUsedRect);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void ocrRectData(byte[] data, int w, int h) {
    if (mOcrManager == null) {
      mOcrManager = new OcrManager(mHandler, mContext);
    }
    if (data != null && data.length > 0) {
      OcrLogger.d("ocr preivew w*h", mPreviewWidth, mPreviewHeight, mUsedRect, "width", w, h);
      // Unlike the one-argument form, this uses the given size and passes mUsedRect as it is, even
      // when null, with no catch.
      mOcrManager.recognBC(data, w, h, mUsedRect);
    }
  }

  int count = 0;
  boolean can = false;

  public void testForSaveImage(byte[] data) {
    // count++/8 is 0 only while count is 0 to 7, so each of the first eight calls saves a frame.
    if (count++ / 8 == 0) {
      can = true;
    }
    if (can) {
      can = false;
      FilePathUtils.savePreviewDataToImage(data, mPreviewWidth, mPreviewHeight, mUsedRect, null, null);
    }
  }

  @Override
  public String getRectResult(String mPicturePath, String mHeadPath) {
    if (mOcrManager == null) {
      OcrLogger.d("ocrManager is null,can use it's method getResult");
      return null;
    }
    IdCardInfo result = mOcrManager.getResult(mPicturePath, mHeadPath);
    try {
      // The bytes are decoded as GBK and everything after the last closing brace is cut. With no
      // brace, lastIndexOf gives -1 and the result is an empty string. A null result ends in the
      // catch and returns null.
      String re = new String(result.getCharInfo(), "gbk");
      re = re.substring(0, re.lastIndexOf("}") + 1);
      return re;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void sendPreviewDataToOcr(byte[] data) {
    Message msg = mHandler.obtainMessage();
    //交给Ocr识别的消息
    msg.what = 200;
    msg.obj = data;
    mHandler.sendMessage(msg);
  }

  @Override
  public Camera.PreviewCallback getPreviewCallback() {
    return previewCallback;
  }

}
