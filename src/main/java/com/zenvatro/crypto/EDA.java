/*
 * Implements digests, HMAC, AES and RSA over UTF-8 text, sharing a few package-private helpers.
 * Digests hash bytes or a streamed file. The ciphers turn text into bytes with utf8, run the JCE
 * cipher and pass the result through encode. Decryption runs decode first and turns the plain
 * bytes back into UTF-8 text. Every public method checks its inputs first and maps the expected
 * exceptions to null.
 */
package com.zenvatro.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密与摘要（Flutter 通道 com.zenvatro.util/crypto 的实现）。
 * <p>
 * 摘要结果为小写十六进制串。加密结果按 hex 参数输出：true 为十六进制，false 或 null 为 Base64（无换行）；
 * 解密时密文按同样的规则解析。出错（参数为空、密钥不对、文件读不了）时返回 null。
 */
public final class EDA {

    private EDA() {
    }

    // ------------------------------------------------------------------ helpers

    static String toHex(byte[] data) {
        // Each byte becomes two digits, high nibble first. The & 0x0f removes the sign that >>
        // keeps, so byte 0xF0 (-16) gives 15 then 0, that is "f0".
        char[] digits = "0123456789abcdef".toCharArray();
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = digits[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = digits[data[i] & 0x0f];
        }
        return new String(out);
    }

    static byte[] fromHex(String hex) {
        // Surrounding whitespace is trimmed, but inner whitespace or a leading 0x is rejected.
        // "0a1" fails on length and "zz" on digits, both with IllegalArgumentException, which the
        // decrypt methods catch.
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    static String encode(byte[] data, Boolean hex) {
        // Only Boolean.TRUE chooses hex, so null behaves like false; NO_WRAP keeps the Base64 on
        // one line.
        return Boolean.TRUE.equals(hex) ? toHex(data) : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(String text, Boolean hex) {
        // Malformed Base64 makes decode throw IllegalArgumentException, which the decrypt methods
        // catch.
        return Boolean.TRUE.equals(hex) ? fromHex(text) : Base64.decode(text, Base64.DEFAULT);
    }

    static String digest(String algorithm, byte[] data) {
        // A null input, such as a null String that utf8 turned into null, returns null instead of
        // being hashed.
        if (data == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    static String digest(String algorithm, File file) {
        // Missing paths and directories both fail isFile and return null. The file is read in
        // 8192-byte pieces, so a large file is never loaded whole.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return toHex(md.digest());
        } catch (IOException | GeneralSecurityException e) {
            return null;
        }
    }

    static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ digests

    public static final class MD5 {
        private MD5() {
        }

        public static String digest(String text) {
            return EDA.digest("MD5", utf8(text));
        }

        public static String digest(byte[] data) {
            return EDA.digest("MD5", data);
        }

        public static String digest(File file) {
            return EDA.digest("MD5", file);
        }
    }

    public static final class SHA256 {
        private SHA256() {
        }

        public static String digest(String text) {
            return EDA.digest("SHA-256", utf8(text));
        }

        public static String digest(File file) {
            return EDA.digest("SHA-256", file);
        }

        /**
         * HmacSHA256(content)，password 为密钥。
         */
        public static String sha256_mac(String content, String password, Boolean hex) {
            // The empty password is refused here because SecretKeySpec rejects an empty key with
            // IllegalArgumentException, which this catch does not handle.
            if (content == null || password == null || password.isEmpty()) {
                return null;
            }
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(utf8(password), "HmacSHA256"));
                return encode(mac.doFinal(utf8(content)), hex);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }
    }

    // ------------------------------------------------------------------ AES

    /**
     * AES/ECB/PKCS5Padding。密码为 16、24 或 32 字节时直接作密钥，其他长度取其 SHA-256 的前 16 字节。
     */
    public static final class AES {
        private AES() {
        }

        static SecretKeySpec key(String password) throws GeneralSecurityException {
            byte[] raw = utf8(password);
            // Example: a 3-byte password is hashed and cut to 16 bytes for AES-128, a 32-byte
            // password is used as is for AES-256, and a 20-byte one is hashed as well.
            if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
                raw = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(raw), 16);
            }
            return new SecretKeySpec(raw, "AES");
        }

        public static String encrypt(String content, String password, Boolean hex) {
            if (content == null || password == null || password.isEmpty()) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key(password));
                return encode(cipher.doFinal(utf8(content)), hex);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        public static String decrypt(String content, String password, Boolean hex) {
            if (content == null || password == null || password.isEmpty()) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key(password));
                // A wrong password usually ends in a padding failure, which is a
                // GeneralSecurityException, so the method returns null rather than garbled text.
                return new String(cipher.doFinal(decode(content, hex)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }

    // ------------------------------------------------------------------ RSA

    /**
     * RSA/ECB/PKCS1Padding，长内容分块处理。加密用 Base64 的 X.509 公钥，解密用 Base64 的 PKCS#8 私钥
     * （可带 PEM 头尾）。
     */
    public static final class RSA {
        private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

        private RSA() {
        }

        static byte[] keyBytes(String key) {
            // Removes PEM lines such as -----BEGIN PUBLIC KEY----- and all whitespace, so both
            // bare Base64 and full PEM text are accepted.
            String body = key.replaceAll("-----(BEGIN|END)[A-Z ]*-----", "").replaceAll("\\s", "");
            return Base64.decode(body, Base64.DEFAULT);
        }

        static int modulusBytes(Key key) {
            // Example: a 2048-bit modulus gives 256 bytes, the size of every ciphertext block.
            return ((RSAKey) key).getModulus().bitLength() / 8;
        }

        static byte[] run(Cipher cipher, byte[] input, int block) throws GeneralSecurityException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each doFinal handles one block and resets the cipher for the next. Empty input skips
            // the loop and yields no bytes, so encrypting "" returns "".
            for (int offset = 0; offset < input.length; offset += block) {
                byte[] chunk = cipher.doFinal(input, offset, Math.min(block, input.length - offset));
                out.write(chunk, 0, chunk.length);
            }
            return out.toByteArray();
        }

        public static String encrypt(String content, String publicKey, Boolean hex) {
            if (content == null || publicKey == null || publicKey.isEmpty()) {
                return null;
            }
            try {
                Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes(publicKey)));
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // With a 2048-bit key each plaintext chunk is 256 - 11 = 245 bytes, so 500 bytes
                // of UTF-8 become chunks of 245, 245 and 10, giving 768 bytes of ciphertext.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // PKCS#1 v1.5 padding takes 11 bytes of each block
                return encode(run(cipher, utf8(content), modulusBytes(key) - 11), hex);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }

        public static String decrypt(String content, String privateKey, Boolean hex) {
            if (content == null || privateKey == null || privateKey.isEmpty()) {
                return null;
            }
            try {
                Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes(privateKey)));
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, key);
                // Ciphertext is cut into modulus-sized blocks. A length that is not a multiple of
                // the modulus size leaves a short last block whose doFinal throws, and the method
                // returns null.
                return new String(run(cipher, decode(content, hex), modulusBytes(key)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
