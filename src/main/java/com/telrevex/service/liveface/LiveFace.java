/*
 * Picks a face-verification implementation by device type on the first call and keeps it:
 * PadLiveFace on pads and PhoneLiveFace otherwise. Each verification reports its outcome through
 * an error-or-success callback.
 */
package com.telrevex.service.liveface;

import android.content.Context;

import com.telrevex.pro.App;

public abstract class LiveFace {
    private static LiveFace INSTANCE;
    public static LiveFace getInstance() {
        if(INSTANCE == null) {
            if(App.isPad()) {
                INSTANCE = new PadLiveFace();
            }else{
                INSTANCE = new PhoneLiveFace();
            }
        }

        return INSTANCE;
    }

    public interface OnLiveFaceVerifyCallBack {
        void onError(String errorMessage);

        void onSuccess(LiveFaceVerifyResult result);
    }

    public abstract void startLiveFaceVerify(Context context, LiveFaceVerifyRequest request, OnLiveFaceVerifyCallBack callBack);
}
