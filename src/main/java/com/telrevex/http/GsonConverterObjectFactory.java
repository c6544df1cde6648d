/*
 * Retrofit converter factory that unwraps the server's JSON envelope. For a ResponseBody<T> return
 * type it parses the whole reply, takes the code, message and data from alternative key names, and
 * deserializes only the data part into T with Gson; the endpoint annotation is recorded as url.
 * Request bodies are written with the same Gson as UTF-8 JSON. Data that fails to deserialize is
 * reported together with the endpoint and the raw JSON.
 */
package com.telrevex.http;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import jacky.utils.AppUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class GsonConverterObjectFactory extends Converter.Factory {
    public static GsonConverterObjectFactory create() {
        return create(new Gson());
    }

    public static GsonConverterObjectFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterObjectFactory(gson);
    }

    private final Gson gson;

    private GsonConverterObjectFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<okhttp3.ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // For Observable<ResponseBody<JsonObject>>, Retrofit passes ResponseBody<JsonObject> here
        // and the adapter is built for JsonObject. Any other type gets an adapter for itself,
        // though convert still wraps the result in ResponseBody.
        if (type instanceof ParameterizedType) {
            Class<?> rawType = (Class<?>) ((ParameterizedType) type).getRawType();
            if (ResponseBody.class.isAssignableFrom(rawType)) {
                Type dataType = ((ParameterizedType) type).getActualTypeArguments()[0];
                type = dataType;
            }
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(annotations, gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    final class GsonResponseBodyConverter<T> implements Converter<okhttp3.ResponseBody, com.telrevex.http.ResponseBody<T>> {
        private final Gson gson;
        private final TypeAdapter<T> adapter;
        private Annotation[] annotations;

        GsonResponseBodyConverter(Annotation[] annotations, Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
            this.annotations = annotations;
        }

        @Override
        public com.telrevex.http.ResponseBody<T> convert(okhttp3.ResponseBody value) throws IOException {
            JsonReader jsonReader = gson.newJsonReader(value.charStream());
            JsonElement data = Streams.parse(jsonReader);
            // A reply whose top level is an array, a primitive or null yields an envelope with
            // only code set, to 99999921.
            if (!(data instanceof JsonObject)) {
                com.telrevex.http.ResponseBody<T> reqData = new com.telrevex.http.ResponseBody<>();
                reqData.code = 99999921;
                return reqData;
            }
            JsonObject jsonObject = (JsonObject) data;
            try {
                int code = getCode(jsonObject);
                com.telrevex.http.ResponseBody<T> reqData = new com.telrevex.http.ResponseBody<>();
                reqData.data = getData(jsonObject);
                reqData.code = code;
                reqData.url = getUrl();
                reqData.message = getMessage(jsonObject);
                return reqData;
            } finally {
                value.close();
            }
        }

        /**
         * Uses the toString of the first GET or POST annotation as url, and "no-url" when neither
         * annotation is present.
         */
        private String getUrl() {
            for (Annotation item : annotations) {
                if (item instanceof GET || item instanceof POST) {
                    return item.toString();
                }
            }
            return "no-url";
        }

        private int getCode(JsonObject jsonObject) {
            String code = null;
            // Keys are tried in the order code, resultCode, returnCode; the first key present wins
            // even when its value is null.
            if (jsonObject.has("code")) {
                code = jsonObject.get("code").isJsonNull() ? null : jsonObject.get("code").getAsString();
            } else if (jsonObject.has("resultCode")) {
                code = jsonObject.get("resultCode").isJsonNull() ? null : jsonObject.get("resultCode").getAsString();
            } else if (jsonObject.has("returnCode")) {
                code = jsonObject.get("returnCode").isJsonNull() ? null : jsonObject.get("returnCode").getAsString();
            }
            if (!TextUtils.isEmpty(code)) {
                // A leading 'E' is dropped, so "E1001" gives 1001 and "200" gives 200, while "OK",
                // a null value, an empty string or a missing key give -2.
                code = (code.charAt(0) == 'E' ? code.substring(1) : code);
                try {
                    return Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    return -2;
                }
            }
            return -2;
        }

        private String getMessage(JsonObject jsonObject) {
            String ret = null;
            // message takes precedence over resultDesc, and a missing or null message becomes "".
            if (jsonObject.has("message")) {
                ret = jsonObject.get("message").isJsonNull() ? null : jsonObject.get("message").getAsString();
            } else if (jsonObject.has("resultDesc")) {
                ret = jsonObject.get("resultDesc").isJsonNull() ? null : jsonObject.get("resultDesc").getAsString();
            }
            return ret == null ? "" : ret;
        }

        private T getData(JsonObject jsonObject) {
            // Without a data or resultData key, the whole envelope is deserialized as T.
            JsonElement d = jsonObject;
            if (jsonObject.has("data")) {
                d = jsonObject.get("data");
            } else if (jsonObject.has("resultData")) {
                d = jsonObject.get("resultData");
            }
            // A null, empty-object or empty-array payload becomes null data instead of reaching
            // the adapter.
            if (d == null || d instanceof JsonNull) {
                return null;
            }
            if (d instanceof JsonObject) {
                if (((JsonObject) d).size() == 0) {
                    return null;
                }
            } else if (d instanceof JsonArray) {
                if (((JsonArray) d).size() == 0) {
                    return null;
                }
            }
            try {
                return adapter.fromJsonTree(d);
            } catch (Exception e) {
                report(e, d);
                // Gson type mismatches, such as "Expected BEGIN_OBJECT but was STRING", give null
                // data after being reported; any other failure is rethrown to the caller.
                if (e instanceof JsonSyntaxException || e instanceof IllegalStateException) {
                    String emsg = e.getMessage();
                    if (emsg != null) {
                        if (emsg.startsWith("Expected")) {
                            return null;
                        }
                    }
                }
                throw e;
            }
        }

        private void report(Exception e, JsonElement data) {
            String path = null;
            for (Annotation item : annotations) {
                if (item instanceof GET || item instanceof POST) {
                    path = item.toString();
                    break;
                }
            }
            // Sends the exception message, the endpoint annotation and the raw payload as one line
            // of text through AppUtils.reportError.
            String text = String.format("%s..Url:%s..Data:%s", e.getMessage(), path, data.toString());
            AppUtils.reportError(App.getInstance(), text);
        }
    }

    final static class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // The writer encodes into okio's buffer stream as UTF-8, matching the charset in
            // MEDIA_TYPE.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; reading the
            // bytes before this step would yield an incomplete body.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
