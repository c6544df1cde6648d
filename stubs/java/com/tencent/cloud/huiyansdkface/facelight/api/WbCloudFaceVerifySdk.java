// Stand-in for Tencent Huiyan face SDK: live face checks are not available here; the SDK checks its input and then reports, through the callbacks, that it cannot run.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static final WbFaceError UNAVAILABLE = new WbFaceError(WbFaceError.WBFaceErrorDomainNativeProcess,
            "41000", "人脸核身不可用", "face verification is not available on this device");
    private final Handler main = new Handler(Looper.getMainLooper());

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** Missing input gives a parameter error; otherwise the SDK reports that it is not available. */
    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        final WbFaceError error;
        if (!(input instanceof InputData) || ((InputData) input).faceId == null || ((InputData) input).faceId.isEmpty()) {
            error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000", "传入参数为空", "inputData or faceId missing");
        } else {
            error = UNAVAILABLE;
        }
        main.post(() -> listener.onLoginFailed(error));
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        main.post(() -> listener.onFinish(new WbFaceVerifyResult(false, UNAVAILABLE)));
    }

    public void release() {
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String userId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String userId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.userId = userId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        @Override
        public String toString() {
            return "InputData{faceId='" + faceId + "', agreementNo='" + agreementNo + "', openApiAppId='" + openApiAppId
                    + "', userId='" + userId + "', verifyMode=" + verifyMode + "}";
        }
    }
}
