/*
 * Callback contract for a double-tap gesture; its method takes no arguments.
 */
package com.zenvatro.ocr_plugin.camera;

public interface OnDoubleTapListener {
    void onDoubleTap();
}
