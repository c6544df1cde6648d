/*
 * Rewrites each request before it is sent. The URL is mapped through HttpClient.toServerUrl, the
 * route header is stripped, and the token and imei headers are filled from the current user and
 * the device id. The device id is resolved on first use and cached in a static field, so every
 * client shares it.
 */
package com.telrevex.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;

import java.io.IOException;
import java.util.UUID;

import core.app.net.HttpClient;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * First interceptor of every app HTTP client. For each outgoing call it
 * <ul>
 * <li>moves calls addressed to the built-in server address onto the one configured server
 * ({@link HttpClient#getBaseUrl()}), so every server call follows that single setting;</li>
 * <li>drops the {@code url-get} routing header that the API interfaces carry (there is one server,
 * so every route name resolves to it);</li>
 * <li>adds the signed-in user's {@code token} and the device id ({@code imei}) as headers, unless
 * the call already sets them.</li>
 * </ul>
 */
public class ParamInterceptor implements Interceptor {

    public static final String HEADER_ROUTE = "url-get";
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_IMEI = "imei";

    private static final String PREF_FILE = "file_common";
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * Volatile without a lock, so threads see each other's value, but two first calls at once may
     * each run readDeviceId.
     */
    private static volatile String imei;

    /**
     * Sets the device id sent with each call; an empty value makes the next {@link #getImei()}
     * read it again from the device.
     */
    public static void setImei(String value) {
        imei = value;
    }

    /**
     * The device id: the Android id, or (when the system has none) a random id kept in the
     * preferences so it stays the same across starts.
     */
    public static String getImei() {
        String value = imei;
        if (TextUtils.isEmpty(value)) {
            // An empty result, such as one from before App has an instance, is stored but read
            // again on the next call because it is empty.
            value = readDeviceId();
            imei = value;
        }
        return value;
    }

    private static String readDeviceId() {
        Context context = App.getInstance();
        // With no application context, "" comes back and no imei header is added.
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no settings provider: fall back to the stored id
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        id = prefs.getString(PREF_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID without dashes, 32 hex characters; apply writes it in the background,
            // and the same value is returned at once.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        HttpUrl url = request.url();
        HttpUrl target = HttpClient.toServerUrl(url);
        // Compared first, so the original URL is kept when the mapping changes nothing.
        if (!target.equals(url)) {
            builder.url(target);
        }
        // Stripped on every call, whether or not the URL was mapped.
        builder.removeHeader(HEADER_ROUTE);

        // A header set by the caller wins; a call that passes its own token keeps it.
        if (request.header(HEADER_TOKEN) == null) {
            UserBean user = App.getCurrentUser();
            // With no user or an empty token, no token header is sent.
            if (user != null && !TextUtils.isEmpty(user.token)) {
                builder.header(HEADER_TOKEN, user.token);
            }
        }
        if (request.header(HEADER_IMEI) == null) {
            String deviceId = getImei();
            if (!TextUtils.isEmpty(deviceId)) {
                builder.header(HEADER_IMEI, deviceId);
            }
        }
        return chain.proceed(builder.build());
    }
}
