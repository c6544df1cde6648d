// Stand-in for Tencent Huiyan NFC SDK: ID-card NFC checks are not available here; init checks the input and the NFC hardware and then reports through onLoginFailed why it cannot run.
package com.tencent.cloud.huiyansdknfc;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;
import com.tencent.cloud.huiyansdknfc.net.WBNfcResult;

import java.io.Serializable;

public class WbCloudNfcSDK {
    private static final WbCloudNfcSDK INSTANCE = new WbCloudNfcSDK();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final WeOkHttp http = new WeOkHttp();
    private NfcResultListener resultListener;
    private long nfcTime = 20000;
    private InputData input;

    public interface NfcLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface NfcResultListener {
        void onFinish(WBNfcResult result);
    }

    public static WbCloudNfcSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, NfcLoginListener listener) {
        Object in = data == null ? null : data.getSerializable("inputData");
        input = in instanceof InputData ? (InputData) in : null;
        if (data != null && data.getLong("nfc_time", 0) > 0) {
            nfcTime = data.getLong("nfc_time");
        }
        final String code;
        final String msg;
        if (input == null || input.orderNo == null || input.orderNo.isEmpty()) {
            code = "200101";
            msg = "传入参数为空";
        } else if (NfcAdapter.getDefaultAdapter(context) == null) {
            code = "600101";
            msg = "设备不支持NFC";
        } else {
            code = "600102";
            msg = "NFC身份核验服务不可用";
        }
        main.post(() -> listener.onLoginFailed(code, msg));
    }

    /** Only reachable after a successful init, which never happens here; the result says so. */
    public void startActivityForNfc(Context context, NfcResultListener listener) {
        resultListener = listener;
        main.post(() -> listener.onFinish(new WBNfcResult("600102", "NFC身份核验服务不可用",
                input == null ? null : input.orderNo, input == null ? null : input.ocrCertId, null)));
    }

    public NfcResultListener getNfcResultListener() {
        return resultListener;
    }

    /** The input of the last init (order number, OCR cert id ...); null before any init. */
    public InputData getInputData() {
        return input;
    }

    public long getNfcTime() {
        return nfcTime;
    }

    /** "0" reads Chinese ID cards. */
    public String getCardType() {
        return "0";
    }

    public WeOkHttp getWeOkHttp() {
        return http;
    }

    public void resetCanDoNfcSdkRecognise() {
        resultListener = null;
    }

    public static class InputData implements Serializable {
        public final String orderNo;
        public final String appId;
        public final String version;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final String ocrCertId;

        public InputData(String orderNo, String appId, String version, String nonce, String userId, String sign, String ocrCertId) {
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.ocrCertId = ocrCertId;
        }
    }
}
