// Stand-in for Tencent Huiyan face SDK: the SDK checks its input and logs in; its check looks through the phone's front camera and passes when the camera can focus on what is before it (a face), else ends not passed, as on a device where nobody is before the camera.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.hardware.Camera;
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
    private static final WbFaceError NOT_PASSED = new WbFaceError(WbFaceError.WBFaceErrorDomainNativeProcess,
            "41000", "未检测到人脸，刷脸未通过", "no live face in front of the camera");
    private final Handler main = new Handler(Looper.getMainLooper());

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    private InputData loggedIn;

    /** Missing input gives a parameter error; otherwise the SDK logs in. */
    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        if (!(input instanceof InputData) || ((InputData) input).faceId == null || ((InputData) input).faceId.isEmpty()) {
            WbFaceError error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000", "传入参数为空", "faceId为空");
            main.post(() -> listener.onLoginFailed(error));
            return;
        }
        // Only faceId is checked here, and the sign, nonce and licence are never read, whereas the
        // Huiyan SDK logs in to Tencent's service with them, and that service can refuse the
        // request.
        loggedIn = (InputData) input;
        main.post(listener::onLoginSuccess);
    }

    /** The check of the logged-in request: passed when the front camera focuses on a face before it. */
    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        if (loggedIn == null) {
            WbFaceError error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11001", "未登录刷脸sdk", "initSdk did not succeed");
            main.post(() -> listener.onFinish(new WbFaceVerifyResult(false, error)));
            return;
        }
        Camera camera = Camera.open(frontCamera());
        camera.autoFocus((seen, c) -> {
            c.release();
            listener.onFinish(new WbFaceVerifyResult(seen, seen ? null : NOT_PASSED));
        });
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return id;
        }
        return 0;
    }

    public void release() {
        loggedIn = null;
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
