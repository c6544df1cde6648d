package com.common.util;

import java.io.File;

import app.lib.util.CryptoUtils;

/**
 * File fingerprints, see {@link CryptoUtils.FileDigest}.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    /** Lowercase hex MD5 of a file's bytes; "" when it cannot be read. */
    public static final class Md5 {
        private Md5() {
        }

        public static String ofFile(File file) {
            return CryptoUtils.FileDigest.md5(file);
        }
    }
}
