/*
 * Camera operations used by the OCR views: capture, camera switching, flash toggling and delivery
 * of captured images.
 */
package com.zenvatro.ocr_plugin.camera;

public interface ICameraView {

    void takePicture();

    void switchCamera();

    int getNumberOfCameras();

    boolean isCameraFacingBack();

    boolean toggleFlashLight();

    void setImageListener(OnImageListener listener);
}
