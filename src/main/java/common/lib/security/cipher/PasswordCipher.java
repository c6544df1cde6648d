package common.lib.security.cipher;

import app.lib.util.CryptoUtils;

/**
 * Passwords in the form they are sent in, see {@link CryptoUtils#encrypt(String)}.
 */
public final class PasswordCipher {

    private PasswordCipher() {
    }

    public static String encrypt(String password) {
        return CryptoUtils.encrypt(password);
    }
}
