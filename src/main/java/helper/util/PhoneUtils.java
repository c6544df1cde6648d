/*
 * Starts phone calls: dial only fills in the dialer, while call places the call directly when the
 * CALL_PHONE permission is granted and falls back to the dialer otherwise. Both show a toast and
 * do nothing else when the number is empty.
 */
package helper.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import common.util.ToastUtils;
import jacky.utils.AppUtils;

/**
 * Phone calls to a number.
 */
public final class PhoneUtils {

    private PhoneUtils() {
    }

    /** Opens the dialer with the number filled in. */
    public static void dial(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            ToastUtils.show("暂无手机号");
            return;
        }
        // The number is trimmed before it goes into the tel: URI; it is not cleaned in any other
        // way.
        AppUtils.startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }

    /** Calls the number at once when the app may place calls, else opens the dialer with it. */
    public static void call(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            ToastUtils.show("暂无手机号");
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            dial(context, number);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
        // When startActivity reports false for the direct call, the dialer is opened instead.
        if (!AppUtils.startActivity(context, intent)) {
            dial(context, number);
        }
    }
}
