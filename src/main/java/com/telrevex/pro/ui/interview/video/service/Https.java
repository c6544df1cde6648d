/*
 * Opens OkHttp WebSocket connections for the interview service and holds shared helpers: one Gson,
 * a logger, a random device id and the client type. createWebSocket builds the socket URL from the
 * app's base URL plus the given path and query parameters, always adding applicationId, then opens
 * it on a lazily built client that pings every 10 seconds.
 */
package com.telrevex.pro.ui.interview.video.service;

import com.telrevex.pro.App;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocketListener;

public class Https {

    private static volatile OkHttpClient okHttpClient;
    private static volatile OkHttpClient webSocketClick;


    private static final String HOST = "https://api.example/";
    private static final String WEB_SOCKET_HOST = "wss://ws.example/";
    static final String APP_ID = "YOUR_APP_ID";






    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    /**
     * Gson instances are thread-safe, so this single one serves every caller, including those that
     * get it through getGson.
     */
    private static final Gson gson = new Gson();
    private static final LoggerFactory.Logger logger = LoggerFactory.getDefault();
    /**
     * Made once when the class loads: a random UUID with its dashes removed, giving 32 hex
     * characters that change on every process start.
     */
    public static final String deviceId = UUID.randomUUID().toString().replace("-", "");


    /**
     * Returns "pad" when App.isPad() is true and "app" otherwise.
     */
    public static String getClientType() {
        return App.isPad() ? IVConstants.ClientType.PAD : IVConstants.ClientType.PHONE;
    }


    /**
     * Double-checked lazy creation: the volatile field lets threads skip the lock once the client
     * exists, and the second null check inside the lock keeps two racing threads from each
     * building a client. With a 10-second ping interval OkHttp sends pings on open sockets and
     * fails a socket whose pong does not come back.
     */
    private static OkHttpClient getWebSocketClient() {
        if (webSocketClick == null) {
            synchronized (OkHttpClient.class) {
                if (webSocketClick == null) {
                    OkHttpClient.Builder builder = new OkHttpClient()
                            .newBuilder()
                            .pingInterval(10, TimeUnit.SECONDS);
                    webSocketClick = builder.build();
                }
            }
        }
        return webSocketClick;
    }

    /**
     * @return 返回 Https 使用的 {@link Gson}
     */
    static Gson getGson() {
        return gson;
    }

    /**
     * 创建一个新的 WebSocket 连接
     *
     * @param uri      连接 Uri
     * @param params   连接携带的参数
     * @param listener WebSocket 监听器
     */
    static okhttp3.WebSocket createWebSocket(String uri, Map<String, Object> params, WebSocketListener listener) {
        // The socket server is reached through the app's one server setting (ws/wss for http/https).
        StringBuilder url = new StringBuilder(core.app.net.HttpClient.getBaseUrl().replaceFirst("^http", "ws")).append(uri);
        // Copying params into a LinkedHashMap leaves the caller's map unchanged and keeps its
        // iteration order in the query; null params count as empty.
        Map<String, Object> paramsTemp = new LinkedHashMap<>(
                params == null ? Collections.emptyMap() : params);
        // Added after the caller's entries, or replaced in place if params already has that key;
        // either way the query always holds at least one pair.
        paramsTemp.put("applicationId", APP_ID);
        url.append("?");
        for (Map.Entry<String, Object> entry : paramsTemp.entrySet()) {
            url.append(entry.getKey());
            url.append("=");
            url.append(entry.getValue());
            url.append("&");
        }
        url.delete(url.length() - 1, url.length());
        String newUrl = url.toString();
        // The check keeps the URL and log text from being built when debug logging is off.
        if (logger.isDebugEnable()) {
            logger.debug(getLogMessage("connect webSocket: " + newUrl));
        }
        // Each call opens a new socket on the shared client; the listener receives its events, and
        // closing it is up to whoever holds the returned WebSocket.
        return getWebSocketClient().newWebSocket(new Request.Builder().get().url(newUrl).build(), listener);
    }

    /**
     * 生成日志
     */
    private static String getLogMessage(String message) {
        // Every log line from this class carries the "[HTTP]" prefix so they can be filtered
        // together.
        return "[HTTP] " + message;
    }

    /**
     * 打印请求响应
     *
     * @param call     请求
     * @param response 请求响应
     * @param body     请求响应主体
     */
    private static void printResponse(Call call, Response response, String body) {
        if (logger.isDebugEnable()) {
            Request request = call.request();
            if (response == null) {
                logger.debug(getLogMessage("Response->" + request.method() + " " + request.url().toString()));
            } else {
                logger.debug(getLogMessage("Response-> code:" + response.code() + " " + request.method() + " " + request.url().toString()));
            }
            logger.debug(getLogMessage("Body-> " + body));
        }
    }

    static void post(String uri, Map<String, Object> params,
                     InterviewVideoCallback.ResultCallback<JsonElement> callback) {
    }


    static void get(String uri, Map<String, Object> params,
                    InterviewVideoCallback.ResultCallback<JsonElement> callback) {
    }


    public static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null,
                    new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }


    public static class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static class TrustAllManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }


    }

    /**
     * 功能描述:回调
     */
    private static class OkHttpCallback implements Callback {

        private final InterviewVideoCallback.ResultCallback<JsonElement> callback;

        public OkHttpCallback(InterviewVideoCallback.ResultCallback<JsonElement> callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            printResponse(call, null, "error");
            e.printStackTrace();
            callback.onCallback(IVConstants.Response.ERROR_COMMON, "网络错误", null);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // 检查响应体是否存在
            ResponseBody body = response.body();
            if (body == null) {
                printResponse(call, response, "<null>");
                callback.onCallback(IVConstants.Response.ERROR_COMMON, "网络错误", null);
                return;
            }
            // 解析响应数据
            JsonObject wrapper;
            int code;
            String message;
            try {
                String responseText = body.string();
                printResponse(call, response, responseText);
                wrapper = gson.fromJson(responseText, JsonElement.class).getAsJsonObject();
                code = wrapper.get("code").getAsInt();
                message = SafeJson.getString(wrapper, "message", "");
            } catch (Exception e) {
                callback.onCallback(IVConstants.Response.ERROR_COMMON, "网络错误", null);
                return;
            }
            JsonElement data = wrapper.get("data");
            callback.onCallback(code, message, data);
        }
    }

}
