package app.common.util;

import app.lib.util.CryptoUtils;

/**
 * Security helpers of the login.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /** Passwords in the form they are sent and kept in, see {@link CryptoUtils#encrypt(String)}. */
    public static final class PasswordEncoder {
        private PasswordEncoder() {
        }

        public static String encode(String password) {
            return CryptoUtils.encrypt(password);
        }
    }
}
