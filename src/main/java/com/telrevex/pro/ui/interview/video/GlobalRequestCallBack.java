/*
 * Relays result codes and messages to one process-wide ErrorCallback; a later setCallback replaces
 * the earlier one, and results sent while none is set are dropped.
 */
package com.telrevex.pro.ui.interview.video;

public class GlobalRequestCallBack {

    private static ErrorCallback mCallback;



    public static void setCallback(ErrorCallback errorCallback) {
        mCallback = errorCallback;
    }


    public static void onResult(int code, String message) {
        if (mCallback != null) {
            mCallback.onResult(code, message);
        }
    }


    public interface ErrorCallback {
        void onResult(int code, String message);
    }

}
