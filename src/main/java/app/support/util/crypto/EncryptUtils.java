package app.support.util.crypto;

import app.lib.util.CryptoUtils;

/**
 * Passwords in the form they are sent in, see {@link CryptoUtils#encrypt(String)}.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    public static String encrypt(String password) {
        return CryptoUtils.encrypt(password);
    }
}
