/*
 * Static helpers over MessageDigest and Cipher: MD5 hex for passwords and files, and AES text
 * encryption with a key taken from a password's SHA-256. The nested FileDigest and TextCrypto
 * classes and the public methods are thin wrappers over the package-private md5Hex, aesEncrypt and
 * aesDecrypt. Those share key(), messageDigest() and toHex().
 */
package app.lib.util;

import android.util.Base64;

import com.telrevex.pro.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's hashing and encryption.
 * <ul>
 * <li>Passwords go to the server as the lowercase hex MD5 of their UTF-8 text
 * ({@link #encrypt(String)}).</li>
 * <li>File fingerprints are the lowercase hex MD5 of the file's bytes ({@link FileDigest#md5}).</li>
 * <li>Texts are encrypted with AES-256/CBC/PKCS5Padding. The key is the SHA-256 of the password's
 * UTF-8 bytes; the output is Base64 (no line breaks) of a random 16-byte IV followed by the
 * cipher text ({@link TextCrypto#encrypt}, {@link #decrypt(String, String)}).</li>
 * </ul>
 */
public final class CryptoUtils {

    /**
     * One transformation for both directions; PKCS5 padding makes the cipher text a multiple of 16
     * bytes, e.g. 5 text bytes → 16, and 16 → 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size; the IV has this length and prefixes every output.
     */
    private static final int IV_LENGTH = 16;
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * A shared generator gives each encryption a fresh random IV, so equal texts encrypt to
     * different outputs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {
    }

    // ------------------------------------------------------------------ passwords

    /** The form a password is sent in: hex MD5 of its text. */
    public static String encrypt(String password) {
        // A null password gives "" rather than a hash.
        return md5Hex(password);
    }

    // ------------------------------------------------------------------ files

    /** Fingerprints of files. */
    public static final class FileDigest {
        private FileDigest() {
        }

        /** Lowercase hex MD5 of the file's bytes; "" when it cannot be read. */
        public static String md5(File file) {
            return md5Hex(file);
        }
    }

    // ------------------------------------------------------------------ texts

    /** Encryption of texts kept by the app. */
    public static final class TextCrypto {
        private TextCrypto() {
        }

        /** Encrypts the text with the password, see {@link CryptoUtils}. */
        public static String encrypt(String text, String password) {
            try {
                return aesEncrypt(text, password);
            } catch (GeneralSecurityException e) {
                // Checked crypto failures become unchecked, so callers need no try/catch.
                throw new IllegalStateException("encrypt failed", e);
            }
        }
    }

    /**
     * Decrypts a text made by {@link TextCrypto#encrypt} with the same password.
     *
     * @param password the password (the first argument)
     * @param data     Base64 of IV and cipher text
     */
    public static String decrypt(String password, String data) {
        try {
            // The argument order flips here: aesDecrypt takes the data first.
            return aesDecrypt(data, password);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    /** Decrypts a text encrypted with the app's key ({@code App.getEncryptKey()}). */
    public static String decrypt(String data) {
        return decrypt(App.getEncryptKey(), data);
    }

    // ------------------------------------------------------------------ shared implementation

    static String md5Hex(String text) {
        if (text == null) {
            return "";
        }
        return toHex(messageDigest("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5Hex(File file) {
        // Directories and missing files give "", the same result as a read error.
        if (file == null || !file.isFile()) {
            return "";
        }
        MessageDigest digest = messageDigest("MD5");
        try (InputStream in = new FileInputStream(file)) {
            // Reads in 64 KB chunks, so large files are hashed without being loaded whole.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            // Bytes read before the error are dropped; the result is "", not a hash of partial
            // data.
            return "";
        }
        return toHex(digest.digest());
    }

    static String aesEncrypt(String text, String password) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(password), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout: IV in bytes 0–15, then the cipher text; e.g. 5 text bytes → 16 + 16 = 32 bytes →
        // 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    static String aesDecrypt(String data, String password) throws GeneralSecurityException {
        byte[] all = Base64.decode(data, Base64.NO_WRAP);
        // At least one cipher block must follow the IV; an input of 16 bytes or fewer cannot hold
        // any text.
        if (all.length <= IV_LENGTH) {
            throw new GeneralSecurityException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read back from the first 16 bytes, and only the rest is decrypted.
        cipher.init(Cipher.DECRYPT_MODE, key(password), new IvParameterSpec(all, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password) {
        if (password == null) {
            throw new IllegalArgumentException("no key");
        }
        // SHA-256 always yields 32 bytes, so a password of any length gives an AES-256 key.
        byte[] key = messageDigest("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    private static MessageDigest messageDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Made unchecked because MD5 and SHA-256 are required algorithms on every Java
            // platform.
            throw new IllegalStateException(algorithm + " missing", e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first; the mask drops sign extension, e.g. (byte) 0xA5 >> 4 is -6, &
            // 0x0F gives 10 → 'a', then 5 → '5', giving "a5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
