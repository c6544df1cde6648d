/*
 * Starts an ID-card read over NFC along one of two paths and reports the outcome to the caller's
 * IdCardNFCResultListener. startIdCardNFC hands the order and signing fields to WbCloudNfcSDK,
 * which logs in and then runs its own NFC screen. startIdCardNFCByYZWL either opens
 * IDCardNfcActivity or, when nfcWithNoView is set, reads tags in place through NFCPresenter while
 * a status dialog is shown. State lives in a lazily created static instance whose fields are
 * filled by fromJson, so fromJson should run before a read. NFCPresenter also calls toJson on that
 * instance to seed its result maps.
 */
package com.telrevex.service.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.zenvatro.log.Logger;
import com.tencent.cloud.huiyansdknfc.WbCloudNfcSDK;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import io.reactivex.Observable;

import jacky.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class IdCardNFC {

    private static final String TAG = "IdCardNFC";
    private String userId;
    private String nonce;
    private String appId;
    /**
     * Defaults to "1". fromJson replaces it only with a non-empty value, and it is carried out
     * only through toJson and toString.
     */
    private String nfcType = "1";
    private String orderNo;
    private String openApiAppVersion;
    private String sign;
    private String ocrcertId;

    private IdCardNFCResultListener idCardNFCResultListener;
    public Context context;

    /**
     * Chooses the branch in startIdCardNFCByYZWL. It stays false unless fromJson receives a
     * Boolean true under "nfcWithNoView".
     */
    private boolean nfcWithNoView;

    public IdCardNFC(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept. Later calls return the same instance and ignore
     * their argument.
     */
    public static IdCardNFC getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new IdCardNFC(context);
        return INSTANCE;
    }


    private static IdCardNFC INSTANCE;

    /**
     * Both start paths deliver a successful read's result map through onLoginSuccess, not only a
     * login. Failures arrive as a code and a message.
     */
    public interface IdCardNFCResultListener {
        void onLoginSuccess(Map<String, Object> resultMap);

        void onLoginFailed(String code, String msg);
    }

    /**
     * The listener is stored first so that results from the SDK callbacks reach it. Only after the
     * SDK's login succeeds is its NFC activity started.
     */
    public void startIdCardNFC(IdCardNFCResultListener idCardNFCResultListener) {
        this.idCardNFCResultListener = idCardNFCResultListener;
        Log.d(TAG, "startIdCardNFC");
        Bundle bundle = new Bundle();
        // Built from the fields set by fromJson, which are still null if fromJson was never
        // called.
        WbCloudNfcSDK.InputData inputData = new WbCloudNfcSDK.InputData(orderNo, appId, openApiAppVersion, nonce, userId, sign, ocrcertId);
        bundle.putSerializable("inputData", inputData);
        // The value passed is 1000 * 20 = 20000 milliseconds.
        bundle.putLong("nfc_time", 1000 * 20);// 超时设置

        /**
         * 初始化
         */
        WbCloudNfcSDK.getInstance().init(context, bundle, new WbCloudNfcSDK.NfcLoginListener() {
            // One flag is shared by the success and failure callbacks of this login listener. It
            // is set when a result is forwarded and cleared 500 ms later by delayHand. For
            // example, a result forwarded at t=0 blocks another one at t=300 ms, which only
            // toasts, but lets one at t=600 ms through.
            boolean isSend = false;

            @Override
            public void onLoginSuccess() {
                Log.d(TAG, "onLoginSuccess");
                /**
                 * nfc 校验
                 */
                WbCloudNfcSDK.getInstance().startActivityForNfc(IdCardNFC.this.context,
                        new WbCloudNfcSDK.NfcResultListener() {
                            @Override
                            public void onFinish(WBNfcResult result) {
                                // The else branch covers both a missing listener and a result
                                // suppressed by isSend; in either case the raw result is only
                                // shown as a toast.
                                if (idCardNFCResultListener != null && !isSend) {
                                    isSend = true;
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("code", result.code);
                                    map.put("message", result.message);
                                    map.put("orderNo", result.orderNo);
                                    map.put("ocrCertId", result.ocrCertId);
                                    map.put("reqId", result.reqId);
                                    idCardNFCResultListener.onLoginSuccess(map);
                                } else {
                                    Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
                                }
                                Log.d(TAG, "WBNfcResult==" + result.toString());
                                delayHand();
                            }
                        });
            }

            // Every call starts a new independent timer, so the first timer to fire clears the
            // flag. The timer emits on RxJava's computation scheduler, and its subscription is not
            // kept.
            private void delayHand() {
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribe(aLong -> {
                            isSend = false;
                        });
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                // A failure is forwarded only outside the isSend window, but the toast below is
                // shown in every case.
                if (idCardNFCResultListener != null && !isSend) {
                    isSend = true;
                    idCardNFCResultListener.onLoginFailed(errorCode, errorMsg);
                }
                delayHand();
                Log.d(TAG, "onLoginFailedLoginFailed errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                Toast.makeText(context, errorMsg + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * The listener is stored before the context check, so the "-1" failure and every later result
     * use the same listener.
     */
    public void startIdCardNFCByYZWL(IdCardNFCResultListener idCardNFCResultListener) {
        Log.d(TAG,"startIdCardNFCByYZWL");
        this.idCardNFCResultListener = idCardNFCResultListener;

        if (context == null) {
            if (idCardNFCResultListener != null)
                idCardNFCResultListener.onLoginFailed("-1", "context is null");
            return;
        }

        if (nfcWithNoView) {
            startNFCWithNoView();
        } else {
            startIdCardNfcActivity();
        }
    }

    private void startIdCardNfcActivity() {
        Intent i = new Intent(context, IDCardNfcActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory("android.intent.category.DEFAULT");
        }
        // If AppUtils.startActivity reports failure, the listener gets code "-2".
        boolean isOk = AppUtils.startActivity(context, i);
        IdCardNFCResultListener idCardNFCResultListener = getIdCardNFCResultListener();
        if (!isOk && idCardNFCResultListener != null) {
            idCardNFCResultListener.onLoginFailed("-2", "startActivity false");
        }
    }

    /**
     * The presenter is reused if one already exists, and init retries up to three times. A tag
     * intent that NFCTools already holds is read at once with b=true. Otherwise a prompt waits for
     * the card, and the callback registered below handles later tags with b=false. The NFCTools
     * object made here is captured by the dialog and by that callback.
     */
    private void startNFCWithNoView() {
        NFCTools tools = new NFCTools();
        if (mNFCPresenter == null)
            mNFCPresenter = new NFCPresenter(context);
        mNFCPresenter.init();

        if (NFCTools.getTagIntent() != null) {
            showContent(tools, "读取中");
            handleNfcTagIntent(tools, NFCTools.getTagIntent(), true);
        } else {
            showContent(tools, "等待身份证靠近NFC感应区");
        }


        NFCTools.setTagIntentCallback(intent -> {
            handleNfcTagIntent(tools, intent, false);

        });
    }

    /**
     * The dialog cannot be cancelled with the back key. Only its cancel button ends the session,
     * by releasing and nulling mNFCPresenter. After that, the next tag intent finds no presenter
     * in handleNfcTagIntent and unregisters the callback.
     */
    private void showContent(NFCTools tools, String str) {
        // Each show builds a new dialog window, so the one showing the previous content is closed first.
        tools.dismissDialog();
        //使用默认布局，并修改标题与内容
        tools.getDialog()
                .setTitleDismiss(true)
                .setCancelable(false)
                .setAutoDismiss(false)
                .setStyle(R.style.DialogTranslucent)
                .setLayout(R.layout.dialog_loading_text_layout)
                .setSingleBtn("取消识别", (dialog12, which) -> {
                    tools.dismissDialog();
                    if (mNFCPresenter != null) {
                        mNFCPresenter.release();
                    }
                    mNFCPresenter = null;
                })
                .setContent(str)
                .show(App.getCurrentActivity());
    }

    /**
     * Non-null only while a no-view session is active. It is created in startNFCWithNoView and
     * cleared on cancel or on a successful read.
     */
    private NFCPresenter mNFCPresenter;

    /**
     * b is true for a tag that was already pending when the session started. On a failed read,
     * that case shows the standard retry prompt, while a tag delivered through the callback shows
     * the presenter's own message.
     */
    private void handleNfcTagIntent(NFCTools tools, Intent intent, boolean b) {
        if (intent == null)
            return;
        // A null presenter means the session has ended. In that case the tag callback is removed,
        // so later taps do nothing.
        NFCPresenter presenter = mNFCPresenter;
        if (presenter == null) {
            Logger.d("handleNfcTagIntent mNFCPresenter == null,setTagIntentCallback null");
            NFCTools.setTagIntentCallback(null);
            return;

        }
        // readCard performs the read on an io thread and calls this listener on the main thread,
        // so the dialog changes below run on the UI thread.
        presenter.readCard(intent, new IdCardNFCResultListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> resultMap) {
                Logger.d("handleNfcTagIntent onLoginSuccess");

                // Read through the getter, so the listener given to the latest start call receives
                // the result.
                IdCardNFCResultListener idCardNFCResultListener = getIdCardNFCResultListener();

                if (idCardNFCResultListener != null)
                    idCardNFCResultListener.onLoginSuccess(resultMap);

                // A success ends the session, and the dialog stays closed. The tag callback is
                // left registered and removes itself on the next tap, once it finds the presenter
                // null.
                tools.dismissDialog();
                if (mNFCPresenter != null) {
                    mNFCPresenter.release();
                }
                mNFCPresenter = null;
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                Logger.d("handleNfcTagIntent onLoginFailed");
                if (b) {
                    showContent(tools, "等待身份证重新靠近感应区");
                } else {
                    showContent(tools, msg);
                }

            }
        });
    }

    public IdCardNFCResultListener getIdCardNFCResultListener() {
        return idCardNFCResultListener;
    }

    /**
     * Each value is cast, so a value of another type throws a ClassCastException and a missing key
     * leaves the field null. "version" fills openApiAppVersion, and "ocrCertId" is written back by
     * toJson as "ocrcertId". Returns the static INSTANCE, which is null until getInstance has run
     * once.
     */
    public IdCardNFC fromJson(Map<String, Object> realPara) {
        orderNo = (String) realPara.get("orderNo");
        appId = (String) realPara.get("appId");
        openApiAppVersion = (String) realPara.get("version");
        nonce = (String) realPara.get("nonce");
        userId = (String) realPara.get("userId");
        sign = (String) realPara.get("sign");
        ocrcertId = (String) realPara.get("ocrCertId");
        nfcWithNoView = realPara.get("nfcWithNoView")!=null&&(Boolean)realPara.get("nfcWithNoView");
        // nfcType changes only when the key is present: "" becomes "1" and "2" stays "2".
        if (!(realPara.get("nfcType") == null)) {
            nfcType = (String) realPara.get("nfcType");
            if (nfcType == null || nfcType.isEmpty()) {
                nfcType = "1";
            }
        }
        Log.e(TAG, "IdCardNFC===" + this);
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "IdCardNFC{" +
                "userId='" + userId + '\'' +
                ", nonce='" + nonce + '\'' +
                ", appId='" + appId + '\'' +
                ", nfcType='" + nfcType + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", openApiAppVersion='" + openApiAppVersion + '\'' +
                ", sign='" + sign + '\'' +
                ", ocrcertId='" + ocrcertId + '\'' +
                '}';
    }

    /**
     * Each call builds a new mutable map, which lets handleResult add card fields to it.
     * nfcWithNoView is not included.
     */
    public Map<String, Object> toJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderNo", orderNo);
        map.put("appId", appId);
        map.put("version", openApiAppVersion);
        map.put("nonce", nonce);
        map.put("userId", userId);
        map.put("sign", sign);
        map.put("ocrcertId", ocrcertId);
        map.put("nfcType", nfcType);
        return map;

    }
}
