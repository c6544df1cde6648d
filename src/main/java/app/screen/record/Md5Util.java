/*
 * Reads the file in 8 KB chunks into an MD5 digest, so memory use does not grow with file size,
 * and turns the 16 digest bytes into 32 hex characters.
 */
package app.screen.record;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件 MD5（32 位小写十六进制）；文件不存在或读取失败时为空串
 */
public final class Md5Util {

    private Md5Util() {
    }

    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte gives two lowercase digits, high nibble first, keeping leading zeros;
                // the masks drop sign extension, e.g. byte -1 gives "ff" and 10 gives "0a".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
