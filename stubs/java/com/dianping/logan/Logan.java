// Stand-in for Meituan Logan (no native clogan): after init, w() buffers lines that f() appends to one file per day under the configured path, each line AES/CBC-encrypted with the configured key and IV and Base64-encoded; files older than the kept days are removed; s() posts a day's file to a server.
package com.dianping.logan;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Logan {
    private static LoganConfig config;
    private static final List<String> BUFFER = new ArrayList<>();

    private Logan() {
    }

    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        File dir = new File(config.path);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        long keepFrom = Util.getDayStart(System.currentTimeMillis()) - (config.day - 1) * 24L * 3600 * 1000;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    if (Long.parseLong(f.getName()) < keepFrom) {
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                    }
                } catch (NumberFormatException ignored) {
                    // not a day file
                }
            }
        }
    }

    /** Buffers a line (time, type, thread, text); ignored before init, as in Logan. */
    public static synchronized void w(String log, int type) {
        if (config == null || log == null) {
            return;
        }
        // Lines wait in this in-memory list until 50 pile up or f() runs, so lines not yet flushed
        // are lost if the process dies; Logan itself writes each line at once to an mmap cache.
        BUFFER.add(System.currentTimeMillis() + "\t" + type + "\t" + Thread.currentThread().getName() + "\t" + log);
        if (BUFFER.size() >= 50) {
            f();
        }
    }

    /** Writes the buffered lines to today's file, unless it has reached the maximum size. */
    public static synchronized void f() {
        if (config == null || BUFFER.isEmpty()) {
            return;
        }
        File file = new File(config.path, String.valueOf(Util.getDayStart(System.currentTimeMillis())));
        if (file.length() < config.maxFile) {
            try (OutputStream out = new FileOutputStream(file, true)) {
                for (String line : BUFFER) {
                    out.write(encrypt(line));
                    out.write('\n');
                }
            } catch (IOException ignored) {
                // the lines are dropped, as Logan does when it cannot write
            }
        }
        BUFFER.clear();
    }

    /**
     * Each line is only encrypted and Base64-encoded on its own, with no compression; Logan itself
     * compresses and encrypts in native code into its own binary file format, so these files are
     * not in Logan's format.
     */
    private static byte[] encrypt(String line) {
        byte[] plain = line.getBytes(StandardCharsets.UTF_8);
        if (config.encryptKey16 == null || config.encryptIv16 == null) {
            return Base64.encode(plain, Base64.NO_WRAP);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(config.encryptKey16, "AES"), new IvParameterSpec(config.encryptIv16));
            return Base64.encode(cipher.doFinal(plain), Base64.NO_WRAP);
        } catch (Exception e) {
            return Base64.encode(plain, Base64.NO_WRAP);
        }
    }

    /** Posts the log file of the given day ("yyyy-MM-dd") to url on a background thread. */
    public static void s(String url, String date, String appId, String unionId, String deviceId, String buildVersion,
                         String appVersion, SendLogCallback callback) {
        final File file;
        synchronized (Logan.class) {
            f();
            file = config == null ? null : dayFile(date);
        }
        new Thread(() -> {
            int code = -1;
            byte[] body = null;
            if (file != null && file.isFile()) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "binary/octet-stream");
                    conn.setRequestProperty("fileDate", date);
                    conn.setRequestProperty("appId", appId);
                    conn.setRequestProperty("unionId", unionId);
                    conn.setRequestProperty("deviceId", deviceId);
                    conn.setRequestProperty("buildVersion", buildVersion);
                    conn.setRequestProperty("appVersion", appVersion);
                    try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    code = conn.getResponseCode();
                    try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                        body = in == null ? null : readAll(in);
                    }
                } catch (IOException e) {
                    body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            if (callback != null) {
                callback.onLogSendCompleted(code, body);
            }
        }, "logan-upload").start();
    }

    private static File dayFile(String date) {
        try {
            long time = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).parse(date).getTime();
            return new File(config.path, String.valueOf(Util.getDayStart(time)));
        } catch (java.text.ParseException | NullPointerException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
