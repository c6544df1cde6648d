/*
 * Answers the account forms' input checks, mostly by delegating to AppUtils; only the
 * Chinese-character test is done here.
 */
package common.util;

import java.util.regex.Pattern;

import jacky.utils.AppUtils;

/**
 * Input checks of the account forms.
 */
public final class Validator {

    /**
     * Matches one character in the basic CJK ideograph range U+4E00 to U+9FA5.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    private Validator() {
    }

    /** Only ASCII letters and digits. */
    public static boolean isLetterOrDigit(String text) {
        // Gives the same answer as isLettersAndDigits; both call AppUtils.isLetterOrDigit.
        return AppUtils.isLetterOrDigit(text);
    }

    /** Only ASCII letters and digits. */
    public static boolean isLettersAndDigits(String text) {
        return AppUtils.isLetterOrDigit(text);
    }

    public static boolean containsChineseChars(String text) {
        // find() succeeds on any single matching character, so "abc中" is true; null is always
        // false.
        return text != null && CHINESE.matcher(text).find();
    }

    public static boolean isMobile(String phone) {
        // isMobile and isPhoneValid both delegate to AppUtils.isPhoneNumber.
        return AppUtils.isPhoneNumber(phone);
    }

    public static boolean isPhoneValid(String phone) {
        return AppUtils.isPhoneNumber(phone);
    }

    public static boolean isEmail(String email) {
        return AppUtils.isEmail(email);
    }

    public static boolean isIdCardValid(String idNo) {
        return AppUtils.isIdCard(idNo);
    }
}
