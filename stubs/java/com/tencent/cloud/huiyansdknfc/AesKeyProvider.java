// Stand-in for Tencent Huiyan NFC SDK: makes the random AES key of one result upload (16 characters, letters and digits).
package com.tencent.cloud.huiyansdknfc;

import java.security.SecureRandom;

public final class AesKeyProvider {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AesKeyProvider() {
    }

    public static String getAesKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
