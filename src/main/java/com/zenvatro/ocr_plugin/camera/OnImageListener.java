/*
 * Callback contract delivering image bytes together with an integer scale value.
 */
package com.zenvatro.ocr_plugin.camera;

public interface OnImageListener {
    void onImage(byte[] data, int scale);
}
