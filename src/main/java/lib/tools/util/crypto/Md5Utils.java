package lib.tools.util.crypto;

import java.io.File;

import app.lib.util.CryptoUtils;

/**
 * File fingerprints, see {@link CryptoUtils.FileDigest}.
 */
public final class Md5Utils {

    private Md5Utils() {
    }

    /** Lowercase hex MD5 of the file's bytes; "" when it cannot be read. */
    public static String digest(File file) {
        return CryptoUtils.FileDigest.md5(file);
    }
}
