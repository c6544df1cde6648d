/*
 * Wraps OTGReadCardAPI to read an ID card from an NFC tag intent and turn the outcome into
 * listener calls. The constructor creates the API with a callback that forwards read progress to
 * an optional OnProgressCallback. init must succeed before reads, and release ends the session by
 * disposing any pending read and uninitializing the API. readCard runs the blocking read on an io
 * thread. It emits either a result Map or a retry message, which reaches the listener on the main
 * thread as success or failure.
 */
package com.telrevex.service.nfc;

import android.content.Context;
import android.content.Intent;

import com.zenvatro.log.Logger;
import com.obdeLor.ActiveCallBack;
import com.obdeLor.OTGReadCardAPI;
import com.obdeLor.TwoCardInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import jacky.utils.AppUtils;
import jacky.utils.StorageUtil;
import jacky.utils.ToastUtil;

import java.io.File;
import java.util.Map;

public class NFCPresenter {
    private final OTGReadCardAPI mReadCardAPI;
    private final Context mContext;
    private Disposable mReadDisposable;
    final int NFC_PORT = 443;

    final String APP_KEY = "YOUR_APP_KEY";
    final String APP_SECRETE = "YOUR_APP_SECRET";
    final String USER_DATA = "";

    public NFCPresenter(Context context) {
        mContext = context;

        // upgradeInfo and setUserInfo only log. readProgress reads mCallback at call time, so
        // setCallback may be called after construction.
        ActiveCallBack mCallBack = new ActiveCallBack() {
            @Override
            public void upgradeInfo(String s) {
                Logger.d(s);
            }

            @Override
            public void setUserInfo(String s) {
                Logger.d(s);
            }

            @Override
            public void readProgress(int progress, String remark) {
                Logger.d(progress, remark);
                OnProgressCallback onProgressCallback = mCallback;
                if (onProgressCallback != null)
                    onProgressCallback.readProgress(progress, remark);
            }
        };
        mReadCardAPI = new OTGReadCardAPI(context, mCallBack);
        mReadCardAPI.setDeviceType(0);
    }

    public interface OnProgressCallback {
        public void readProgress(int progress, String remark);
    }

    private OnProgressCallback mCallback;

    public void setCallback(OnProgressCallback callback) {
        mCallback = callback;
    }


    /**
     * Up to three attempts are made. The first true result returns at once. A false result or an
     * exception moves on to the next attempt, and exceptions are reported with the attempt index
     * 0, 1 or 2. Returns false once all three attempts fail.
     */
    public boolean init() {
        for (int j = 0; j < 3; j++) {
            try {
                boolean result = mReadCardAPI.initReadCard("nfc", NFC_PORT, APP_KEY, APP_SECRETE, USER_DATA);
                if (result)//初始化成功
                    return result;
            } catch (Exception e) {
                AppUtils.reportError(mContext, AppUtils.reportStr("YZWL nfc sdk init error 初始化失败:" + (j) + "," + e.getMessage()));
                AppUtils.reportError(mContext, e);
            }
        }
        return false;
    }

    /**
     * Disposing first keeps an in-flight read from reaching its listener after the API is
     * uninitialized.
     */
    public void release() {
        if (mReadDisposable != null)
            mReadDisposable.dispose();
        mReadCardAPI.uninitReadCard(); //释放资源
    }


    public void readCard(Intent mNfcIntent, IdCardNFC.IdCardNFCResultListener listener) {
        // Only the latest read can deliver a result. An earlier one still running is disposed and
        // its emission is dropped.
        if (mReadDisposable != null && !mReadDisposable.isDisposed()) {
            mReadDisposable.dispose();
        }

        mReadDisposable = Observable.create(emitter -> {
                    try {
                        int nRet = mReadCardAPI.NfcReadCard(mNfcIntent);
                        // Any other return value is treated as no data, and that failure is later
                        // given the API's GetErrorCode as its code.
                        if (nRet == 90) {//读到卡
                            TwoCardInfo mTwoCardInfo = mReadCardAPI.GetTwoCardInfo();//获取身份证信息
                            // idNo is null when the card info is missing or the number is blank. A
                            // null number gets the empty-result message, and a number that
                            // AppUtils.isIdCard rejects gets the abnormal-content message.
                            String idNo = mTwoCardInfo == null ? null : getStr(mTwoCardInfo.szTwoIdNo);
                            if (!AppUtils.isIdCard(idNo)) {
                                if (idNo == null)
                                    emitter.onNext("识别结果为空，请重试");
                                else
                                    emitter.onNext("识别内容异常，请重试");

                            } else {
                                emitter.onNext(handleResult(mTwoCardInfo));
                            }
                        } else {//未读到卡数据
                            emitter.onNext("未读取到数据，请重试");
                        }
                    } catch (Exception e) {
                        Logger.d(e);
                        reportError("YZWL nfc sdk read exception 身份证读卡报错:" + e.getMessage());
                        AppUtils.reportError(mContext, e);
                        // Reinitializes after a thrown read so that the next tap can read again.
                        init();
                        emitter.onNext("识别异常，请重试");
                    }
                    // Each path emits exactly one item before completing.
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (listener == null)
                            return;
                        // A Map means success. A message is mapped to a code: the exception
                        // message gets NFC_READ_ERROR, the no-data message gets the API's current
                        // error code as text, and both ID-number messages get "".
                        if (o instanceof Map) {
                            listener.onLoginSuccess((Map<String, Object>) o);
                        } else {
                            String msg = o.toString();
                            String code = "识别异常，请重试".equals(msg) ? NFCErrorCode.NFC_READ_ERROR :
                                    "未读取到数据，请重试".equals(msg) ? String.valueOf(mReadCardAPI.GetErrorCode()) : "";
                            listener.onLoginFailed(code, msg);
                        }
                    }
                });
    }

    public void reportError(String tips) {
        AppUtils.reportError(mContext, AppUtils.reportStr(tips + ",errorCode=" + mReadCardAPI.GetErrorCode() + ",errorInfo=" + mReadCardAPI.GetErrorInfo()));
    }

    public int getErrorCode() {
        return mReadCardAPI.GetErrorCode();
    }

    public String getErrorInfo() {
        return mReadCardAPI.GetErrorInfo();
    }

    /**
     * The map starts from the shared IdCardNFC instance's toJson, so the order parameters come
     * back with the card fields. Blank card fields become null. The portrait path is added even
     * when saving the photo fails, in which case only an error toast is shown.
     */
    private Map<String, Object> handleResult(TwoCardInfo mTwoCardInfo) {
        Map<String, Object> map = IdCardNFC.getInstance(mContext)
                .toJson();
        map.put("resultCode", NFCErrorCode.NFC_SUCCESS);
        map.put("msg", "识别成功");
        map.put("name", getStr(mTwoCardInfo.szTwoIdName));
        map.put("sex", getStr(mTwoCardInfo.szTwoIdSex));
        map.put("nation", getStr(mTwoCardInfo.szTwoIdNation));
        map.put("birth", getStr(mTwoCardInfo.szTwoIdBirthday));
        map.put("address", getStr(mTwoCardInfo.szTwoIdAddress));
        map.put("idcard", getStr(mTwoCardInfo.szTwoIdNo));
        map.put("signingOrganization", getStr(mTwoCardInfo.szTwoIdSignedDepartment));
        map.put("validDateBegin", getStr(mTwoCardInfo.szTwoIdValidityPeriodBegin));
        map.put("validDateEnd", getStr(mTwoCardInfo.szTwoIdValidityPeriodEnd));

        // Any old photo at this path is deleted before the new one is saved.
        File pFile = new File(mContext.getFilesDir(), "id_card_header.jpg");
        if (pFile.exists()) {
            Logger.d("id card header old exist", pFile.delete(), pFile.length(), pFile.getPath(), pFile.getAbsolutePath());
        }
        // Used only in the log line below; a missing photo counts as 0 bytes.
        int length = mTwoCardInfo.arrTwoIdPhoto == null ? 0 : mTwoCardInfo.arrTwoIdPhoto.length;
        boolean exist = StorageUtil.saveByteFile(pFile, mTwoCardInfo.arrTwoIdPhoto);
        ToastUtil.errorToast(!exist, "头像保存失败");
        map.put("portraitPhoto", pFile.getAbsolutePath());

        Logger.d("id card header ", pFile.length(), pFile.getPath(), pFile.getAbsolutePath(), exist, "byte length", length, "\n", map);
        return map;
    }

    /**
     * Trims the value; null and all-blank input both return null. For example, "  ABC " gives
     * "ABC" and "   " gives null.
     */
    private String getStr(String szTwoIdName) {
        if (szTwoIdName == null)
            return null;
        String trim = szTwoIdName.trim();
        return trim.isEmpty() ? null : trim;
    }
}
