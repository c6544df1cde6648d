// Stand-in for Tencent Huiyan NFC SDK: decrypts a server reply (Base64 of AES/ECB/PKCS5 with the session key) and reads it as JSON.
package com.tencent.cloud.huiyansdknfc;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class JsonDecrypter {

    private static final JsonDecrypter INSTANCE = new JsonDecrypter();
    private final Gson gson = new Gson();

    private JsonDecrypter() {
    }

    public static JsonDecrypter getInstance() {
        return INSTANCE;
    }

    public <T> T decrypt(String encrypted, Class<T> type, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return gson.fromJson(new String(plain, StandardCharsets.UTF_8), type);
    }
}
