/*
 * Runs the same SDK-based face verification as PadLiveFace, but for phones, with two differences.
 * The SDK is released at the start of both the verification-result callback and the login-failure
 * callback. Login-failure messages also prefer the error's reason over its description. The
 * request is packed into a settings Bundle, the SDK is initialised, and verification starts only
 * after the SDK reports a successful login. The outcome reaches the caller through onSuccess or
 * onError.
 */
package com.telrevex.service.liveface;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvatro.log.Logger;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

public class PhoneLiveFace extends LiveFace {

    @Override
    public void startLiveFaceVerify(final Context context, LiveFaceVerifyRequest request, final OnLiveFaceVerifyCallBack callBack) {
        final Bundle info = new Bundle();
        // Arguments are positional in the order the SDK constructor takes: faceId, agreementNo,
        // appId, version, nonce, userId, sign, GRADE mode, licence.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                request.faceId,
                request.agreementNo,
                request.openApiAppId,
                request.openApiAppVersion,
                request.openApiNonce,
                request.userId,
                request.openApiSign,
                FaceVerifyStatus.Mode.GRADE,
                request.keyLicence
        );
        info.putSerializable("inputData", inputData);
        info.putString("colorMode", "white");
        info.putString("compareType", "idCard");  //比对方式：仅和身份证比对
        info.putBoolean("isEnableLog", false); //是否打开sdk日志
        Logger.d("刷脸结果! inputData.toString()====", inputData.toString());
        //初始化sdk
        WbCloudFaceVerifySdk.getInstance().initSdk(context, info, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, (WbFaceVerifyResult result) -> {
                    // Release runs first, before logging and forwarding, in every result case; the
                    // code after it reads only values already held in result.
                    WbCloudFaceVerifySdk.getInstance().release();
                    // 刷脸结束后的回调
                    Logger.d("刷脸结果! Sign=", result.getSign(), "; liveRate=", result.getLiveRate() + "; similarity=", result.getSimilarity(), result.isSuccess(), result.getError() != null ? result.getError().toString() : "无WbFaceError");
                    if(result.isSuccess()) {
                        LiveFaceVerifyResult result1 = new LiveFaceVerifyResult();
                        result1.sign = result.getSign();
                        result1.liveRate = result.getLiveRate();
                        result1.similarity = result.getSimilarity();
                        result1.userImageString = result.getUserImageString();
                        callBack.onSuccess(result1);
                    }else{
                        WbFaceError errorMsg = result.getError();
                        // A failure without an error object still reports a generic
                        // recognition-failure message.
                        if(errorMsg == null) {
                            callBack.onError("识别失败");
                        }else{
                            callBack.onError(errorMsg.getDesc());
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                // The SDK is released here as well, so a failed login frees it just as a finished
                // verification does.
                WbCloudFaceVerifySdk.getInstance().release();
                String errMessage = "";
                boolean isError = error == null;
                String reason = "";
                //登录失败
                if (isError) {
                    errMessage = "登录刷脸识别失败";
                    reason = "";
                } else {
                    // The reason is preferred, and a null or empty reason falls back to the
                    // description. For example, reason "" with description "bad sign" yields "bad
                    // sign".
                    if(!TextUtils.isEmpty(error.getReason())) {
                        reason = error.getReason();
                    }else {
                        reason = error.getDesc();
                    }
                    // Parameter-domain errors are labelled as bad input and any other domain as a
                    // login failure; each label is followed by the chosen reason.
                    if(error.getDomain().equals("WBFaceErrorDomainParams")){
                        errMessage = "传入参数有误：" + reason;
                    }else{
                        errMessage = "登录刷脸sdk失败：" + reason;
                    }
                }
                Logger.d(errMessage,
                        isError ? "sdk返回error为空！" : error.toString());
                callBack.onError(errMessage);
            }
        });
    }
}
