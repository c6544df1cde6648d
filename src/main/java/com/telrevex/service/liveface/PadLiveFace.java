/*
 * Runs face verification against identity-card data on tablets using Tencent's cloud face SDK.
 * startLiveFaceVerify packs the request into a settings Bundle and initialises the SDK. Only after
 * the SDK reports a successful login does it start the verification flow. The verification result,
 * or a login failure, reaches the caller through onSuccess or onError. Unlike PhoneLiveFace, this
 * path never calls the SDK's release.
 */
package com.telrevex.service.liveface;

import android.content.Context;
import android.os.Bundle;

import com.zenvatro.log.Logger;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

public class PadLiveFace extends LiveFace {

    @Override
    public void startLiveFaceVerify(final Context context, LiveFaceVerifyRequest request, final OnLiveFaceVerifyCallBack callBack) {
        final Bundle info = new Bundle();
        // Arguments are positional in this order: faceId, agreementNo, appId, version, nonce,
        // userId, sign, then GRADE mode and licence. Swapping two request fields here would pass
        // their values into the wrong slots.
        info.putSerializable("inputData", new WbCloudFaceVerifySdk.InputData(
                request.faceId,
                request.agreementNo,
                request.openApiAppId,
                request.openApiAppVersion,
                request.openApiNonce,
                request.userId,
                request.openApiSign,
                FaceVerifyStatus.Mode.GRADE,
                request.keyLicence
        ));
        info.putString("colorMode", "white");
        info.putString("compareType", "idCard");  //比对方式：仅和身份证比对
        info.putBoolean("isEnableLog", false); //是否打开sdk日志
        //初始化sdk
        WbCloudFaceVerifySdk.getInstance().initSdk(context, info, new WbCloudFaceVerifyLoginListener() {
            // 登录刷脸sdk的回调
            @Override
            public void onLoginSuccess() {
                // Verification starts only from inside the login success callback, because initSdk
                // reports its login outcome through this listener.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, (WbFaceVerifyResult result) -> {
                    // 刷脸结束后的回调
                    Logger.d("刷脸结果! Sign=", result.getSign(), "; liveRate=", result.getLiveRate() + "; similarity=", result.getSimilarity(), result.isSuccess(), result.getError() != null ? result.getError().toString() : "无WbFaceError");
                    // On success, the sign, live rate, similarity and user image string are copied
                    // into a LiveFaceVerifyResult before being handed to the caller.
                    if(result.isSuccess()) {
                        LiveFaceVerifyResult result1 = new LiveFaceVerifyResult();
                        result1.sign = result.getSign();
                        result1.liveRate = result.getLiveRate();
                        result1.similarity = result.getSimilarity();
                        result1.userImageString = result.getUserImageString();
                        callBack.onSuccess(result1);
                    }else{
                        WbFaceError errorMsg = result.getError();
                        // A failed result without an error object still reports a generic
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
                String errMessage = "";
                // isError is true when the SDK supplied no error object at all, not when an error
                // is present.
                boolean isError = error == null;
                //登录失败
                if (isError) {
                    errMessage = "登录刷脸识别失败";
                } else {
                    // Parameter-domain errors get a bad-input prefix and every other domain gets a
                    // login-failed prefix; both append the SDK's description.
                    if(error.getDomain().equals("WBFaceErrorDomainParams")){
                        errMessage = "传入参数有误：" + error.getDesc();
                    }else{
                        errMessage = "登录刷脸sdk失败：" + error.getDesc();
                    }
                }
                Logger.d(errMessage,
                        isError ? "sdk返回error为空！" : error.toString());
                callBack.onError(errMessage);
            }
        });
    }
}
