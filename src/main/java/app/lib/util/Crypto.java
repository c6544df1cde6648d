package app.lib.util;

import java.io.File;

/**
 * File fingerprints and text encryption, see {@link CryptoUtils}.
 */
public final class Crypto {

    private Crypto() {
    }

    public static final class Hash {
        private Hash() {
        }

        /** Lowercase hex MD5 of the file's bytes; "" when it cannot be read. */
        public static String md5(File file) {
            return CryptoUtils.FileDigest.md5(file);
        }
    }

    public static final class Cipher {
        private Cipher() {
        }

        public static String encrypt(String text, String password) {
            return CryptoUtils.TextCrypto.encrypt(text, password);
        }
    }
}
