package com.common.util;

import java.io.File;

import app.lib.util.CryptoUtils;

/**
 * File fingerprints, see {@link CryptoUtils.FileDigest}.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /** Lowercase hex MD5 of a file's bytes; "" when it cannot be read. */
    public static final class Md5 {
        private Md5() {
        }

        public static String of(File file) {
            return CryptoUtils.FileDigest.md5(file);
        }

        public static String md5(File file) {
            return CryptoUtils.FileDigest.md5(file);
        }

        public static String fileMd5(File file) {
            return CryptoUtils.FileDigest.md5(file);
        }
    }
}
