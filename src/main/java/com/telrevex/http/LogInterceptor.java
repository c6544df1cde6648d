/*
 * Turns unsuccessful HTTP responses and transport failures into exceptions that
 * HttpCallback.onError handles. intercept passes the request on; it converts a non-2xx response
 * into an ErrorCodeException carrying the status and body text, and wraps any IOException in
 * UrlThrowable along with the request URL. printLog logs the request line, non-PUT request bodies,
 * and JSON or plain-text response bodies without consuming them, using bodyToString to render
 * request bodies.
 */
package com.telrevex.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Used only to pull the message field out of 401 bodies.
     */
    private final Gson gson;
    private static final String TAG = "OkHttp";

    public LogInterceptor() {
        gson = new Gson();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        try {
            Response response;
            response = chain.proceed(request);
            // isSuccessful covers statuses 200 to 299; anything else, such as 404 or 500, becomes
            // an ErrorCodeException.
            if (response.isSuccessful()) {
                return response;
            } else {
                throw errorCodeException(response);
            }
        } catch (ErrorCodeException exception) {
            throw exception;
        } catch (IOException e) {
            // The URL lets HttpCallback tag its log entry and error report with the failing
            // request.
            throw new UrlThrowable(request.url().toString(), e);
        }
    }

    private Response printLog(Chain chain, Request request) throws IOException {
        // 打印请求以及请求参数。
        Log.d(TAG, "request: " + request.toString());
        // PUT bodies are left out of the log.
        if (!"PUT".equals(request.method())) {
            String requestBodyString = bodyToString(request.body());
            Log.d(TAG, "request body: " + requestBodyString);
        }
        Response response = chain.proceed(request);
        //判断返回数据是否为json字符串。
        if (!response.isSuccessful()) {
            return response;
        }
        okhttp3.ResponseBody responseBody = response.body();
        MediaType mediaType = responseBody.contentType();
        String mediaTypeStr = mediaType == null ? "" : mediaType.toString();
        Log.d(TAG, "response mediaType : " + mediaTypeStr);
        if (!mediaTypeStr.startsWith("application/json")// json 日志
                && !mediaTypeStr.startsWith("text/plain")) {
            Log.d(TAG, "response isn't json string.....");
            return response;
        }
        //打印json字符串。
        // Read the entire response body to we can log it
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE);
        // Buffer the entire body.
        Buffer buffer = source.buffer();
        // Clone buffer before reading from it
        String responseBufferClone = buffer.clone().readString(UTF8);
        Logger.longD(TAG, "response: " + responseBufferClone);
        return response;
    }

    //将RequestBody转化为String类型的打印出来。
    private static String bodyToString(RequestBody request) {
        try {
            // Multipart bodies are not rendered, which keeps uploaded files out of the log.
            if (request == null) return "";
            if (request instanceof MultipartBody) {
                return "Uploading file don't output content.....";
            }
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
                return buffer.readUtf8();
            } else {
                return "";
            }
        } catch (final IOException e) {
            return "";
        }
    }

    private ErrorCodeException errorCodeException(Response response) throws IOException {
        int code = response.code();
        okhttp3.ResponseBody body = response.body();
        if (body == null) {
            return new ErrorCodeException(code, "");
        }
        // string() reads the body to the end and closes it; the response is not used after the
        // exception is built.
        String string = body.string();
        // Example: a 401 body {"message":"expired"} gives errMsg expired; an empty, non-JSON or
        // message-less body fails the parse, and the raw text is used.
        if (code == 401) {
            try {
                JsonObject json = gson.fromJson(string, JsonObject.class);
                String message = json.get("message").getAsString();
                return new ErrorCodeException(code, message);
            } catch (Exception e) {
                return new ErrorCodeException(code, string);
            }
        } else {
            return new ErrorCodeException(code, string);
        }
    }

}
