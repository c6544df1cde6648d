/*
 * Checks the phone and password fields of profile forms; the phone check is left entirely to
 * AppUtils.
 */
package tools.common;

import java.util.regex.Pattern;

import jacky.utils.AppUtils;

/**
 * Input checks of the profile forms.
 */
public final class ValidatorUtils {

    /** 6 to 16 letters, digits or common ASCII symbols. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    private ValidatorUtils() {
    }

    public static boolean isPhoneValid(String phone) {
        return AppUtils.isPhoneNumber(phone);
    }

    public static boolean isPasswordValid(String password) {
        // Null fails. The range is printable ASCII without space, so "abc 1234" fails and
        // "abc_1234" passes.
        return password != null && PASSWORD.matcher(password).matches();
    }
}
