// Stand-in for Tencent Huiyan NFC SDK: its screen helpers (dp to px) and the RSA wrapping of the session AES key, which needs the SDK's server public key that is not available here.
package com.tencent.cloud.huiyansdknfc;

import android.content.Context;
import android.util.TypedValue;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Encrypts the AES key with the verification server's RSA public key. That key ships only with
     * the real SDK, so the stand-in refuses; the caller then uploads without a wrapped key.
     */
    public static String encryptAesKey(byte[] aesKey) throws Exception {
        throw new IllegalStateException("NFC verification server key not available");
    }
}
