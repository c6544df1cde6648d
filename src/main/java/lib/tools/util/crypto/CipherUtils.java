package lib.tools.util.crypto;

import app.lib.util.CryptoUtils;

/**
 * Text encryption, see {@link CryptoUtils.TextCrypto}.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    public static String encrypt(String text, String password) {
        return CryptoUtils.TextCrypto.encrypt(text, password);
    }
}
