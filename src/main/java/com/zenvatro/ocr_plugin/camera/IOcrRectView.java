/*
 * Control surface of an OCR rect view: parameter setup, result callback, torch, camera switching,
 * capture, starting and stopping recognition, and lifecycle calls for pause, resume and close.
 */
package com.zenvatro.ocr_plugin.camera;

import com.zenvatro.util.OnOcrRectCallback;

import java.util.HashMap;

public interface IOcrRectView {

    void setParams(HashMap<String, Object> params);

    void checkCameraOpen();

    /**
     * 设置回调
     *
     * @param callback 回调
     */
    void setOcrRectCallback(OnOcrRectCallback callback);

    /**
     * 切换闪光灯
     *
     * @param enable boolean 启用闪光灯
     */
    boolean setTorchFlash(boolean enable);

    void switchCamera();

    void takePicture();

    void startDecoding();

    void stopDecoding();

    void resume();

    void pause();

    void close();
}
