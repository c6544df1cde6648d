/*
 * Runs one NFC identity-card reading session and reports its outcome to the SDK's result listener.
 * onCreate starts a background handler thread, then startRecognize checks that the adapter exists,
 * the permission is granted and NFC is on, plays the intro animation, and on that thread enables
 * reader mode and arms a timeout. Each discovered tag is passed to ReadCardManager.eid; its
 * callback uploads the outcome through GetNfcResultEn and decrypts the reply with the same AES
 * key. Every exit path (cancel, timeout, error, or the network reply plus the success animation)
 * goes through finishIfDone. finishIfDone builds a WBNfcResult once, resets the SDK's recognise
 * flag and finishes the activity. State is shared across the UI thread, the handler thread,
 * network callbacks and timers, so the gating flags are volatile and finishIfDone is synchronized.
 */
package com.tencent.cloud.huiyansdknfc;

import com.telrevex.pro.R;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eidlink.idocr.sdk.bean.EidlinkResult;
import com.eidlink.idocr.sdk.listener.OnGetResultListener;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wehttp2.WeReq;
import com.tencent.cloud.huiyansdknfc.net.GetNfcResultEn;
import com.tencent.cloud.huiyansdknfc.net.NfcResult;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Handles clicks only for the cancel button; all other outcomes come from NFC, network, timer and
 * lifecycle callbacks.
 */
public class NfcActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "NfcActivity";

    /**
     * Set only when the success animation ends; with netFinished it gates a normal, non-forced
     * finish, and finishIfDone clears it.
     */
    private volatile boolean animationFinished = false;
    /**
     * Set by the upload callbacks only when a reqId was supplied; a null reqId leads to the retry
     * dialog instead.
     */
    private volatile boolean netFinished = false;
    /**
     * Lets only the first onSuccess/onFailed of a read attempt act. The retry button clears it,
     * and onResume will not re-enable reader mode while it is set.
     */
    private volatile boolean resultReported = false;
    /**
     * When true, the reader listener turns reader mode off after each result and the retry button
     * turns it back on. onCreate sets it to true.
     */
    private boolean samsungDevice = false;

    private boolean sdkReleasable = false;

    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView waveImage;
    private ImageView finishImage;

    private TextView tips;
    private TextView tipsBottom;

    /**
     * Assigned only in enableReaderMode2, separate from the local adapter in startRecognize. It
     * stays null until reader mode has been enabled once, so disableNfcReader and onResume do
     * nothing before that.
     */
    private NfcAdapter nfcAdapter;

    /**
     * Timeout for a read attempt; it is replaced, never stacked, in startRecognize and in the
     * retry button, and it ends the session as a timeout when it fires.
     */
    private CountDownTimer countDownTimer;
    /**
     * One slot shared by the retry, permission and NFC-disabled dialogs. Each builder creates a
     * dialog only when the slot is empty, so if one already occupies it, that same dialog is shown
     * again unchanged.
     */
    private NfcDialog dialog;

    /**
     * The latest values written by any path are what finishIfDone reports; they are written from
     * the UI thread, the handler thread, network callbacks and timers.
     */
    private String resultCode;
    private String resultMsg;

    private HomeKeyWatcher homeKeyWatcher;

    private HandlerThread handlerThread;
    private Handler handler;

    private volatile boolean finishSdk;

    /**
     * Binds the views, wires the cancel button and starts home-key watching; a home press ends the
     * session as a user cancel.
     */
    private void initViews() {
        leftImage = findViewById(R.id.wb_nfc_imgleft);
        rightImage = findViewById(R.id.wb_nfc_imgright);
        waveImage = findViewById(R.id.wb_nfc_imgwave);
        finishImage = findViewById(R.id.wb_nfc_imgfinish);
        LinearLayout leftButton = findViewById(R.id.wb_nfc_left_button);
        leftButton.setOnClickListener(this);
        tips = findViewById(R.id.wb_nfc_tips);
        tipsBottom = findViewById(R.id.wb_nfc_tips_bottom);
        //home监听
        homeKeyWatcher = new HomeKeyWatcher(getApplicationContext());
        homeKeyWatcher.startWatching(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                WLogger.w(TAG, "onHomePressed  ");
                resultCode = "600101";
                resultMsg = "用户取消操作";
                // The home-key path reports a null reqId, unlike the back key and cancel button,
                // which report the session's reqId.
                finishIfDone(true, null);
            }

            @Override
            public void onRecentPressed() {

            }

        });
        homeKeyWatcher.startWatching();
    }

    /**
     * Each check method either returns true or has already shown a dialog or ended the session, so
     * a false result simply stops here.
     */
    private void startRecognize() {
        // Clearing this re-arms finishIfDone after a settings detour set it to true to survive
        // onStop.
        finishSdk = false;
        NfcAdapter nfcAdapter = getNfcAdapter();
        // Short-circuits so the permission and enabled checks never run when getNfcAdapter has
        // already reported the device as unsupported.
        boolean nfcReady = nfcAdapter != null && checkNfcReady(nfcAdapter);
        if (nfcReady) {
            playLeftAnimation();
            // handler is null after onDestroy, and then neither reader mode nor the timeout is set
            // up.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        enableReaderMode2();
                        // Cancels any earlier timer so only one timeout is pending per attempt.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // Created on the handler thread, so it runs on that thread's looper; for
                        // example, a getNfcTime of 20000 ends the session as a timeout 20 s after
                        // reader mode is enabled, reporting the session's reqId.
                        countDownTimer = new CountDownTimer(WbCloudNfcSDK.getInstance().getNfcTime(), 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                resultCode = "600103";
                                resultMsg = "识别超时";
                                finishIfDone(true, SdkSession.getReqId());
                            }
                        }.start();
                    }
                });
            }
        }
    }

    /**
     * Slides both card images toward the screen centre on the UI thread; the right image's end
     * triggers the wave, so the wave never starts before the slide finishes.
     */
    private void playLeftAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final float width = getResources().getDisplayMetrics().widthPixels;
                float endMargin = CommonUtils.dpToPx(getApplicationContext(), 30);
                // Example at 1080 px width and density 3: 150 dp = 450 px, so toX = 540 - 225 =
                // 315, and with the 30 dp (90 px) margin the left image moves 225 px right.
                float toX = width / 2 - CommonUtils.dpToPx(getApplicationContext(), 150) / 2;
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,toX - endMargin,
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,0);
                animation.setDuration(1000L);
                animation.setRepeatCount(0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                int imgWidth = CommonUtils.dpToPx(getApplicationContext(), 94);
                // Takes the right image's left edge as 30 dp from the right screen edge. Example
                // at 1080 px and density 3: imgWidth = 282, rightDx = 1080 - 90 - 282 = 708, toX1
                // = 540 - 141 - 708 = -309, a 309 px move left to centre it.
                float rightDx = width - CommonUtils.dpToPx(getApplicationContext(), 30) - imgWidth;
                float toX1 = width / 2 - imgWidth / 2 - rightDx;
                TranslateAnimation animation1 = new TranslateAnimation(
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,toX1,
                        Animation.ABSOLUTE,0,
                        Animation.ABSOLUTE,0);
                animation1.setDuration(1000L);
                animation1.setRepeatCount(0);
                // Keeps the right image at the centre after the slide instead of snapping back.
                animation1.setFillAfter(true);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showWaveAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The set shares one interpolator between the slide and the loaded alpha
                // animation, and fillAfter keeps the left image in its final position and opacity.
                AnimationSet leftSet = new AnimationSet(true);
                Animation alpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
                leftSet.addAnimation(animation);
                leftSet.addAnimation(alpha);
                leftSet.setFillAfter(true);
                leftImage.startAnimation(leftSet);
                rightImage.startAnimation(animation1);
            }
        });
    }

    /**
     * Starts a pulse on the wave image that scales from 0.6 to 1.0 around its own centre and
     * repeats until showSuccessAnimation clears it. It also changes the tips to ask the user to
     * hold the card still while reading.
     */
    private void showWaveAnimation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waveImage.setVisibility(View.VISIBLE);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000L);
                scaleAnimation.setRepeatCount(-1);
                scaleAnimation.setRepeatMode(Animation.RESTART);
                waveImage.setAnimation(scaleAnimation);
                tips.setText("请勿移动身份证，保持紧贴");
                tipsBottom.setText("读取中");
            }
        });

    }

    /**
     * Called on the handler thread from startRecognize, from the retry button when samsungDevice
     * is set, and from onResume; it re-fetches the adapter into the field each time.
     */
    private void enableReaderMode2() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            // Passing false ends the session at once as device-unsupported (600100).
            showNfcUnavailableDialog(false);
            return;
        }

        WLogger.d(TAG, "ReadCardManagmer appId=" + ReadCardManager.appId);
        WLogger.d(TAG, "ReadCardManagmer ip=" + ReadCardManager.ip);
        WLogger.d(TAG, "ReadCardManagmer port=" + ReadCardManager.port);
        WLogger.d(TAG, "ReadCardManagmer envCode=" + ReadCardManager.envCode);

        Bundle bundle = new Bundle();
        // Tells the platform to check every 300 ms whether the tag is still in range.
        bundle.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 300);

        WLogger.d(TAG, "ReadCardManagmer enableReaderMode()");
        // Listens for NFC-A/B/F/V and barcode tags. Each discovery is reposted to the handler
        // thread, so card reading runs there rather than on the callback's thread.
        nfcAdapter.enableReaderMode(this,
                new NfcAdapter.ReaderCallback() {
                    @Override
                    public void onTagDiscovered(final Tag tag) {
                        WLogger.d(TAG, "ReadCardManagmer onTagDiscovered");
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WLogger.d(TAG, "onTagDiscovered");
                                    startReadCard(tag);
                                }
                            });
                        }

                    }
                },
                NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V
                        | NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_BARCODE,
                bundle);
    }

    @Override
    public void onClick(View v) {
        int id = 0;
        id = v.getId();
        // The only clickable view handled; it ends the session as a user cancel with the session's
        // reqId.
        if (id == R.id.wb_nfc_left_button) {
            resultCode = "600101";
            resultMsg = "用户取消操作";
            finishIfDone(true, SdkSession.getReqId());
        }
    }

    /**
     * Needs ReadCardManager.eid to be set up before this runs. Only card type "0" is read; a
     * missing reader or any other type ends the session with 600106.
     */
    private void startReadCard(Tag tag) {
        if (ReadCardManager.eid == null) {
            WLogger.e(TAG, "ReadCardManager.eid == null");
            resultCode = "600106";
            resultMsg = "初始化NFC SDK出错";
            finishIfDone(true, SdkSession.getReqId());
            return;
        }
        if ("0".equals(WbCloudNfcSDK.getInstance().getCardType())) {
            WLogger.d(TAG, "onNfcEvent cardType =0");
            ReadCardManager.eid.readIDCard(1, tag, resultListener);
        } else {
            resultCode = "600106";
            resultMsg = "初始化NFC SDK出错";
            finishIfDone(true, SdkSession.getReqId());
            WLogger.e(TAG, "onNfcEvent cardType !=10");
        }
    }

    /**
     * Both callbacks act only on the first result while resultReported is clear. A failure uploads
     * with a null reqId, which leads to the retry dialog, and a non-null success plays the success
     * animation and uploads with the card's reqId.
     */
    private OnGetResultListener resultListener = new OnGetResultListener() {
        @Override
        public void onFailed(int resultCode, String msg) {
            WLogger.e(TAG, "onFailed RESULT+" + resultCode + " msg=" + msg);
            if (!resultReported) {
                resultReported = true;
                // Turning reader mode off stops further tags until the retry button turns it on
                // again.
                if (samsungDevice) {
                    if (nfcAdapter != null) {
                        try {
                            nfcAdapter.disableReaderMode(NfcActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The listener's int code is uploaded as text. The null reqId makes the upload
                // callback offer a retry instead of finishing.
                uploadResult(String.valueOf(resultCode), msg, null);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(EidlinkResult result) {
            WLogger.d(TAG, "nfc onSuccess RESULT=" + result + " thread=" + Thread.currentThread());
            if (!resultReported) {
                resultReported = true;
                // A null result skips the upload and ends the session immediately with 600106 and
                // no reqId.
                if (result == null) {
                    if (samsungDevice) {
                        if (nfcAdapter != null) {
                            try {
                                nfcAdapter.disableReaderMode(NfcActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    resultCode = "600106";
                    resultMsg = "NFC SDK出错";
                    finishIfDone(true, null);
                } else {
                    if (samsungDevice) {
                        if (nfcAdapter != null) {
                            try {
                                nfcAdapter.disableReaderMode(NfcActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    showSuccessAnimation();
                    String reqId = result.reqId;
                    // Stored in the session so later cancel, timeout and back-key paths report
                    // this reqId too.
                    SdkSession.setReqId(reqId);
                    // The upload and the success animation run at the same time; with a non-null
                    // reqId the session ends only after both have set their flags.
                    uploadResult("0", "识别成功", reqId);
                }
            }
        }
    };

    /**
     * Swaps in the finished card image, stops the wave pulse and scales the finish mark once over
     * 700 ms. Its end is one of the two conditions for a normal finish.
     */
    private void showSuccessAnimation() {
        tips.setText("请勿移动身份证，保持紧贴");
        tipsBottom.setText("读取成功");
        rightImage.setImageResource(R.mipmap.wb_nfc_finish_bg);
        waveImage.clearAnimation();
        waveImage.setVisibility(View.GONE);
        finishImage.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(700L);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinished = true;
                // Finishes now if the upload has already replied; otherwise the upload callback's
                // finishIfDone call completes the session.
                finishIfDone(false, SdkSession.getReqId());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        finishImage.startAnimation(scaleAnimation);
    }

    /**
     * Sends the result code and message to the server together with an encrypted form of the AES
     * key, then decrypts the reply's enMsg with the plain key. A null reqId shows a retry dialog,
     * and a non-null one marks the network step done and tries to finish.
     */
    private void uploadResult(String resultCode, String msg, String reqId) {
        String key = AesKeyProvider.getAesKey();
        if (TextUtils.isEmpty(key)) {
            key = AesKeyProvider.getAesKey();
        }
        String rsaKey = null;
        try {
            // A null key throws here and is caught like any other exception, so rsaKey stays null
            // and the request is still sent.
            byte[] rsaKeyTmp = key.getBytes("utf8");
            rsaKey = CommonUtils.encryptAesKey(rsaKeyTmp);
            WLogger.d(TAG, "get enAESKey:" + rsaKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }

        // A final copy is needed so the anonymous callback can use the key to decrypt the reply.
        final String key1 = key;
        final long netStart = System.currentTimeMillis();
        GetNfcResultEn.requestExec(WbCloudNfcSDK.getInstance().getWeOkHttp(), "/api/server/nfcresultupload", resultCode, msg, reqId, key, rsaKey, new WeReq.Callback<GetNfcResultEn.GetNfcResultEnResponse>() {
            @Override
            public void onSuccess(WeReq<?> request, GetNfcResultEn.GetNfcResultEnResponse resp) {
                WLogger.d(TAG, "onSuccess 网络返回数据时刻耗时：");
                // Default text for the retry dialog; only a server-provided message replaces it,
                // while the 600104/600105 branches keep this default.
                String showError = "网络不给力，请重试";
                if (resp != null) {
                    final String code = resp.code;
                    // Decrypts only when the code is non-empty and does not start with "400". For
                    // example, "400101" or an empty code copies resp.code and resp.msg straight
                    // into the result.
                    if (!TextUtils.isEmpty(code) && !code.startsWith("400")) {
                        if (!TextUtils.isEmpty(resp.enMsg)) {
                            String enMsg = resp.enMsg;
                            try {
                                NfcResult result = JsonDecrypter.getInstance().decrypt(enMsg, NfcResult.class, key1);
                                if (result != null) {
                                    WLogger.d(TAG, "GetNfcCardResultEn result =" + result.toString());
                                    // An inner code of "0" means the server call succeeded, so the
                                    // card verdict comes from resultCode/resultMsg; any other
                                    // inner code is reported as-is with its msg.
                                    if ("0".equals(result.code)) {
                                        NfcActivity.this.resultCode = result.resultCode;
                                        NfcActivity.this.resultMsg = result.resultMsg;
                                    } else {
                                        NfcActivity.this.resultCode = result.code;
                                        NfcActivity.this.resultMsg = result.msg;
                                    }
                                    showError = NfcActivity.this.resultMsg;
                                } else {
                                    WLogger.e(TAG, "GetNfcResultEn result is null");
                                    NfcActivity.this.resultCode = "600105";
                                    NfcActivity.this.resultMsg = "解码异常";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                WLogger.d(TAG, "GetNfcResultEn decode exception=" + e.toString());
                                NfcActivity.this.resultCode = "600105";
                                NfcActivity.this.resultMsg = "解码异常";
                            }
                        } else {
                            WLogger.e(TAG, "GetNfcResultEnResult enMsg null");
                            NfcActivity.this.resultCode = "600104";
                            NfcActivity.this.resultMsg = "网络不给力";
                        }
                    } else {
                        NfcActivity.this.resultCode = resp.code;
                        NfcActivity.this.resultMsg = resp.msg;
                        showError = NfcActivity.this.resultMsg;
                    }
                } else {
                    WLogger.e(TAG, "GetNfcResultEnResult response null");
                    NfcActivity.this.resultCode = "600104";
                    NfcActivity.this.resultMsg = "网络不给力";
                }
                // Uses the reqId argument captured from uploadResult, not the session value.
                if (reqId == null) {
                    showRetryDialog(showError);
                } else {
                    // The flag must be set before the call, or finishIfDone would still see the
                    // network step as pending.
                    netFinished = true;
                    finishIfDone(false, reqId);
                }
            }

            @Override
            public void onFailed(WeReq<?> request, WeReq.ErrType errType, int code, String error, IOException exception) {
                WLogger.e(TAG, "onFailed msg=" + error + " code=" + code + " errType=" + errType.toString());
                // A transport failure without a reqId leaves resultCode unchanged and only offers
                // a retry.
                if (reqId == null) {
                    showRetryDialog("网络不给力，请稍后重试");
                } else {
                    NfcActivity.this.resultCode = "600104";
                    NfcActivity.this.resultMsg = "网络不给力";
                    netFinished = true;
                    finishIfDone(false, reqId);
                }
            }

            @Override
            public void onStart(WeReq<?> request) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Synchronized because it is called from the UI thread, the handler thread, network callbacks
     * and timers. Example: the animation ends first (animationFinished true, netFinished false),
     * so it returns; the upload reply then sets netFinished and the second call finishes.
     */
    private synchronized void finishIfDone(boolean forceFinish, final String reqId) {
        WLogger.d(TAG, "endAniAndExit finishSdk=" + finishSdk + " finishNetRequest=" + netFinished);
        WLogger.d(TAG, "endAniAndExit finishAnimation3=" + animationFinished);
        // After the first finish, later calls such as a timer firing or onStop are no-ops.
        if (finishSdk) {
            return;
        }
        if ((netFinished && animationFinished) || forceFinish) {
            finishSdk = true;
            if (WbCloudNfcSDK.getInstance().getNfcResultListener() != null) {
                // The result is built before posting, so later writes to resultCode/resultMsg
                // cannot change what the listener receives on the UI thread.
                final WBNfcResult result = new WBNfcResult(resultCode, resultMsg, SdkSession.getOrderNo(), SdkSession.getOcrCertId(), reqId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WbCloudNfcSDK.getInstance().getNfcResultListener().onFinish(result);
                    }
                });
            }
            // 重置可再次发起识别的标识
            WbCloudNfcSDK.getInstance().resetCanDoNfcSdkRecognise();
            // Clears both gates; finishSdk stays true, so a new session needs startRecognize to
            // clear it.
            netFinished = false;
            animationFinished = false;
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Checks the permission first and checks the enabled state only if it is granted, so a failed
     * attempt shows at most one of the two dialogs.
     */
    private boolean checkNfcReady(NfcAdapter nfcAdapter) {
        boolean ready = false;
        if (checkNfcPermission()) {
            ready = isNfcEnabled(nfcAdapter);
        }
        return ready;
    }

    /**
     * A disabled adapter shows the dialog that offers the system NFC settings; the caller then
     * stops.
     */
    private boolean isNfcEnabled(NfcAdapter nfcAdapter) {
        boolean nfcEnable = nfcAdapter.isEnabled();
        if (!nfcEnable) {
            WLogger.d(TAG, "initNfcSdkAdapter UNABLE");
            showNfcUnavailableDialog(true);
        } else {
            //支持nfc
            WLogger.d(TAG, "initNfcSdkAdapter EBABLE");
        }
        return nfcEnable;
    }


    /**
     * "退出" (exit) ends the session as a user cancel with no reqId. "再试一次" (try again) sets up a
     * fresh read attempt and keeps the activity open.
     */
    private void showRetryDialog(String error) {
        if (dialog == null) {
            dialog = new NfcDialog(this).setTip(error).setYesText("退出").setNoText("再试一次");
            dialog.setButtonClickListener(new NfcDialog.ButtonClickListener() {
                @Override
                public void onConfirm() {
                    dialog = null;
                    resultCode = "600101";
                    resultMsg = "用户取消操作";
                    finishIfDone(true, null);
                }

                @Override
                public void onCancel() {
                    dialog = null;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // Clearing this lets the next tag's result be handled and lets onResume
                    // re-enable reader mode.
                    resultReported = false;
                    if (samsungDevice) {
                        WLogger.d(TAG, "onNoClick " + Thread.currentThread());
                        // Needed because the listener turned reader mode off after the previous
                        // result.
                        enableReaderMode2();
                    }
                    // Restarts the full timeout from the moment of the retry, on the thread
                    // running this click handler.
                    countDownTimer = new CountDownTimer(WbCloudNfcSDK.getInstance().getNfcTime(), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            resultCode = "600103";
                            resultMsg = "识别超时";
                            finishIfDone(true, SdkSession.getReqId());
                        }
                    }.start();
                }
            });
            dialog.setCancelable(false);
        }
        // Avoids showing a dialog over an activity that is already closing.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Only the brand-specific check can fail; on failure it shows a dialog whose "去开启" (turn on)
     * button leads to the permission settings.
     */
    private boolean checkNfcPermission() {
        //校验MIUI权限
        boolean canUseNfc = true;

        boolean granted = checkMiuiPermission();

        if (!granted) {
            if (dialog == null) {
                dialog = new NfcDialog(this).setTip("NFC权限未开启").setYesText("退出").setNoText("去开启");
                dialog.setButtonClickListener(new NfcDialog.ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        dialog = null;
                        resultCode = "600101";
                        resultMsg = "用户取消操作";
                        finishIfDone(true, null);
                    }

                    @Override
                    public void onCancel() {
                        dialog = null;
                        // Set before leaving so that onStop does not treat the settings screen as
                        // a cancel; startRecognize clears it on return.
                        finishSdk = true;
                        openPermissionSettings();
                    }
                });
                dialog.setCancelable(false);
            }
            dialog.show();
            return false;
        }
        return canUseNfc;
    }

    /**
     * Tries two security-center permission-editor components, then the standard app-details
     * settings screen, each with request code 11. The third attempt is outside any try block.
     */
    private void openPermissionSettings() {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
                startActivityForResult(intent, 11);
            } catch (Exception ex) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 11);
            }
        }
    }

    /**
     * A missing adapter ends the session at once as device-unsupported; callers only see null.
     */
    private NfcAdapter getNfcAdapter() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            WLogger.w(TAG, "initNfcSdkAdapter NULL");
            showNfcUnavailableDialog(false);
            nfcAdapter = null; //不支持NFC
        }
        return nfcAdapter;
    }

    /**
     * Called from onPause; does nothing until enableReaderMode2 has assigned the field.
     */
    public void disableNfcReader() {
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * With true, it offers the system NFC settings and keeps the session alive. With false, it
     * ends the session as 600100 with no reqId.
     */
    public void showNfcUnavailableDialog(boolean showNfcSettings) {
        if (showNfcSettings) {
            if (dialog == null) {
                dialog = new NfcDialog(this).setTip("请在系统设置中先启用NFC功能").setYesText("退出").setNoText("去开启");
                dialog.setButtonClickListener(new NfcDialog.ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        dialog = null;
                        resultCode = "600101";
                        resultMsg = "用户取消操作";
                        finishIfDone(true, null);
                    }

                    @Override
                    public void onCancel() {
                        dialog = null;
                        // Keeps the session alive through onStop while the system NFC settings are
                        // in front; onActivityResult restarts recognition.
                        finishSdk = true;
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        startActivityForResult(intent, 11);
                    }
                });
                dialog.setCancelable(false);
            }
            dialog.show();
        } else {
            resultCode = "600100";
            resultMsg = "设备不支持";
            finishIfDone(true, null);
        }
    }

    //校验Miui权限
    public boolean checkMiuiPermission() {
        // The brand match is case-sensitive and a substring match, so any brand string containing
        // lowercase "mi" goes through reflection, and all others pass. Any reflective failure
        // counts as not granted.
        WLogger.d(TAG, "Build.BRAND:" + Build.BRAND);
        if (Build.BRAND.contains("mi")) { // 小米的手机
            WLogger.d(TAG, "Build.BRAND  in :" + Build.BRAND);
            try {
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // 通过反射查询操作码 10016 的授权状态，0 表示已允许
                Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                // The boxed Integer is unboxed here; the check uses this app's own uid and package
                // name.
                int status = (Integer) method.invoke(appOpsManager, 10016, android.os.Process.myUid(), getPackageName());
                if (status == 0) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * requestCode and resultCode are ignored; if the user did not enable NFC or grant the
     * permission, the checks in startRecognize show their dialog again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WLogger.d(TAG, "onActivityResult");
        // 每次从设置界面回来，都重新开始识别，并置finishSdk=false
        startRecognize();

    }

    /**
     * The handler thread must exist before startRecognize, since reader mode and the timeout are
     * posted to it and nothing is posted while handler is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WLogger.d(TAG, "onCreate");
        setContentView(R.layout.wb_nfc_layout);
        initViews();
        // The flag is set on every device here, so the listener always turns reader mode off after
        // a result.
        samsungDevice = true;
        WLogger.d(TAG, "is samsung device");
        handlerThread = new HandlerThread("nfc");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        startRecognize();
    }

    /**
     * Resets the recognise flag again, because the activity can be destroyed without going through
     * finishIfDone. It also stops the watcher, cancels the timer, dismisses any dialog and stops
     * the handler thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 重置可再次发起识别的标识
        WbCloudNfcSDK.getInstance().resetCanDoNfcSdkRecognise();
        homeKeyWatcher.stopWatching();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        if (handlerThread != null) {
            // quitSafely lets tasks already due run first and drops those posted for later.
            handlerThread.quitSafely();
        }
        if (sdkReleasable) {
            ReadCardManager.eid.release();
        }

        if (leftImage.getAnimation() != null) {
            WLogger.d(TAG, "leftIv.clearAnimation()");
            leftImage.clearAnimation();
        }
        if (rightImage.getAnimation() != null) {
            WLogger.d(TAG, "rightIv.clearAnimation()");
            rightImage.clearAnimation();
        }
        if (waveImage.getAnimation() != null) {
            waveImage.clearAnimation();
        }
        if (finishImage.getAnimation() != null) {
            finishImage.clearAnimation();
        }
    }



    /**
     * Reports a user cancel with the session's reqId before the default back handling;
     * finishIfDone has already called finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resultCode = "600101";
            resultMsg = "用户取消操作";
            finishIfDone(true, SdkSession.getReqId());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops tag delivery while the activity is not in the foreground; onResume turns it back on
     * under conditions.
     */
    @Override
    public void onPause() {
        super.onPause();
        disableNfcReader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables reader mode only if it was enabled before, the session is still open and no
        // result is waiting for upload or retry.
        if (nfcAdapter != null && !finishSdk && !resultReported) {
            enableReaderMode2();
        }
    }

    /**
     * isFinishing skips stops caused by finish(), and finishSdk skips stops caused by a settings
     * detour.
     */
    @Override
    protected void onStop() {
        super.onStop();
        WLogger.d(TAG, "onStop finshSdk=" + finishSdk);
        // Leaving the screen any other way than through a settings detour ends it as a user
        // cancel, and the result listener is notified only through finishIfDone.
        if (!finishSdk && !isFinishing()) {
            resultCode = "600101";
            resultMsg = "用户取消操作";
            finishIfDone(true, SdkSession.getReqId());
        }
    }

}
