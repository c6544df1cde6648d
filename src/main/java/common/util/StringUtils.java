/*
 * Collects text checks for forms, most forwarding to TextUtils or AppUtils. isLetterAndDigit is
 * the one with its own logic and scans the text once.
 */
package common.util;

import android.text.TextUtils;

import java.util.Locale;

import jacky.utils.AppUtils;

/**
 * Text checks and small formatting.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Same as equals: both use TextUtils.equals, which treats two nulls as equal.
     */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isPhoneNumber(String phone) {
        return AppUtils.isPhoneNumber(phone);
    }

    /** Only letters and digits, with at least one of each. */
    public static boolean isLetterAndDigit(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        // Any character outside ASCII 0-9, a-z and A-Z ends the scan with false. So abc123 passes
        // while abc, 123456 and ab_12 fail.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                return false;
            }
        }
        return letter && digit;
    }

    /** The number with at least two digits, e.g. 3 gives "03". */
    public static String padZero(int value) {
        // The fixed locale keeps ASCII digits; -3 gives -3.
        return String.format(Locale.CHINA, "%02d", value);
    }

    public static void openUrl(String url) {
        AppUtils.openUrl(url);
    }
}
