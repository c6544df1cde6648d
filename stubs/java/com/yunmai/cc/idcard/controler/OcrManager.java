// Stand-in for Yunmai ID-card OCR: the recognition engine is a native library that is not available here, so creating the manager reports "engine init failed" (205) to the handler and frames are never recognised.
package com.yunmai.cc.idcard.controler;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

import com.yunmai.cc.idcard.vo.IdCardInfo;

public class OcrManager {
    public static final int MSG_RECOGNISED = 201;
    public static final int MSG_ENGINE_EXPIRED = 203;
    public static final int MSG_AUTH_FAILED = 204;
    public static final int MSG_INIT_FAILED = 205;

    private final Handler handler;

    public OcrManager(Handler handler, Context context) {
        this.handler = handler;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_INIT_FAILED);
        }
    }

    /** Without the engine nothing is recognised, so no MSG_RECOGNISED follows. */
    public void recognBC(byte[] data, int width, int height, Rect rect) {
    }

    /** Nothing was recognised: an empty result, and no images are written. */
    public IdCardInfo getResult(String imagePath, String headPath) {
        return new IdCardInfo(new byte[0]);
    }
}
