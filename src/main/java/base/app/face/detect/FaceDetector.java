/*
 * startDetect packs the FaceParams into the SDK's input data in grade mode with white colors and
 * ID card comparison, then logs in to the SDK; only after login succeeds does it start the
 * verification. Each outcome, a failed login or a finished verification, releases the SDK before
 * calling back, so the caller gets exactly one onSuccess or onError per started check. One shared
 * instance serves all callers.
 */
package base.app.face.detect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

/**
 * Runs a live-face check (compared with the ID card) through the face SDK and reports a passed
 * check or the reason it did not pass.
 */
public final class FaceDetector {
    private static final FaceDetector INSTANCE = new FaceDetector();

    public interface Callback {
        void onSuccess(FaceDetectionResult result);

        void onError(String msg);
    }

    private FaceDetector() {
    }

    public static FaceDetector getInstance() {
        return INSTANCE;
    }

    public void startDetect(final Context context, FaceParams params, final Callback callback) {
        Bundle data = new Bundle();
        // The constructor takes the values by position, so their order must match the InputData
        // parameters.
        data.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(params.faceId, params.agreementNo,
                params.openApiAppId, params.openApiAppVersion, params.openApiNonce, params.userId, params.openApiSign,
                FaceVerifyStatus.Mode.GRADE, params.keyLicence));
        data.putString("colorMode", "white");
        data.putString("compareType", "idCard");
        WbCloudFaceVerifySdk.getInstance().initSdk(context, data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, result -> {
                    WbCloudFaceVerifySdk.getInstance().release();
                    if (result.isSuccess()) {
                        callback.onSuccess(new FaceDetectionResult(result.getSign(), result.getLiveRate(),
                                result.getSimilarity(), result.getUserImageString()));
                    } else {
                        callback.onError(message(result.getError(), "人脸识别失败"));
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                WbCloudFaceVerifySdk.getInstance().release();
                callback.onError(message(error, "人脸识别启动失败"));
            }
        });
    }

    private static String message(WbFaceError error, String fallback) {
        if (error == null) {
            return fallback;
        }
        // With a reason the text is the description, a full-width colon and the reason, e.g.
        // "X：Y"; without one it is only the description, and a null error gives the fallback.
        return !TextUtils.isEmpty(error.getReason()) ? error.getDesc() + "：" + error.getReason() : error.getDesc();
    }
}
