/*
 * Holds one process-wide server address and builds, on first use, the single OkHttp client and
 * Retrofit from which every API interface is created and cached. Requests are always built against
 * the built-in address and moved at send time, so changing the address needs no rebuild of
 * anything cached here. Replies pass through EnvelopeConverterFactory, which either hands back the
 * whole envelope or unwraps data and throws ApiException for the other cases. applySchedulers and
 * filePart are helpers for callers that run calls off the main thread and send multipart uploads.
 */
package core.app.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrevex.http.GsonConverterObjectFactory;
import com.telrevex.http.LogInterceptor;
import com.telrevex.http.ParamInterceptor;
import com.telrevex.http.ResponseBody;
import com.telrevex.http.SSLTool;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The app's server connection: the one server-address setting, the OkHttp client and the Retrofit
 * that the API interfaces (CaseApi, ApiService, NfcApi, UserApi ...) are created from.
 *
 * <p>Server address: every Retrofit of the app is built on the address the present code names
 * ({@link #DEFAULT_BASE_URL}); {@link ParamInterceptor} moves each call made to that address (or one
 * of its sub-domains) onto {@link #getBaseUrl()} at the moment it is sent. So {@link #setBaseUrl}
 * takes effect at once for this client and for com.telrevex.http.HttpClient alike. The start command
 * may also give the address as the system property {@value #PROPERTY_BASE_URL}.
 *
 * <p>Replies: the server answers with an envelope {code, message, data}. An interface method that
 * returns {@code Observable<ResponseBody<X>>} receives the whole envelope whatever the code. Any
 * other {@code Observable<X>} receives only {@code data} as X when code is 0; a non-zero code ends
 * the call with an {@link ApiException} (code, message, data), and code 0 without data ends it with
 * an ApiException of code 0, which {@link ResponseObserver} delivers as a success with null data
 * (RxJava cannot carry null).
 */
public final class HttpClient {

    /** The server address named by the present code (com.telrevex.http.HttpClient). */
    public static final String DEFAULT_BASE_URL = "https://service.example/";
    /** System property read once at start-up as the initial server address. */
    public static final String PROPERTY_BASE_URL = "app.baseUrl";

    /**
     * Parsed once; compared with baseUrl to tell whether another server is configured, and its
     * host and path decide which URLs toServerUrl moves.
     */
    private static final HttpUrl BUILT_IN = HttpUrl.get(DEFAULT_BASE_URL);
    /**
     * Read on every moved request, so volatile lets a setBaseUrl on any thread be seen at once. A
     * malformed property value throws during class initialization, which leaves the class
     * unusable.
     */
    private static volatile HttpUrl baseUrl = parseBaseUrl(System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL));

    /**
     * Built lazily by retrofit() under the class lock; volatile makes the unlocked first read see
     * a fully built instance.
     */
    private static volatile Retrofit retrofit;
    /**
     * One Retrofit proxy per interface class, filled by create(); entries are never removed.
     */
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private HttpClient() {
    }

    // ------------------------------------------------------------------ server address

    /**
     * Points every server call of the app at {@code url} (scheme, host, port and an optional path
     * prefix, e.g. {@code http://127.0.0.1:8080/}).
     */
    public static void setBaseUrl(String url) {
        // parseBaseUrl runs before the assignment, so a null or malformed url throws and the
        // previous address stays in effect.
        baseUrl = parseBaseUrl(url);
    }

    public static String getBaseUrl() {
        return baseUrl.toString();
    }

    private static HttpUrl parseBaseUrl(String url) {
        // Surrounding spaces are dropped; HttpUrl.get throws IllegalArgumentException for text
        // that is not an http or https URL.
        HttpUrl parsed = HttpUrl.get(url.trim());
        // A trailing slash is forced so the path works as a prefix in toServerUrl: a path of
        // /prefix becomes /prefix/, and a moved call to /api/x ends up at /prefix/api/x rather
        // than /prefixapi/x.
        if (!parsed.encodedPath().endsWith("/")) {
            parsed = parsed.newBuilder().encodedPath(parsed.encodedPath() + "/").build();
        }
        return parsed;
    }

    /**
     * {@code url} moved onto the configured server when it is addressed to the built-in server
     * address or one of its sub-domains; any other URL is returned unchanged.
     */
    public static HttpUrl toServerUrl(HttpUrl url) {
        String builtInHost = BUILT_IN.host();
        String host = url.host();
        // Matches the built-in host itself or any host ending in a dot plus it; the sub-domain is
        // not kept, since the result takes its host from baseUrl.
        if (!host.equals(builtInHost) && !host.endsWith("." + builtInHost)) {
            return url;
        }
        HttpUrl base = baseUrl;
        // With no other address configured the original URL is returned as is, so nothing is
        // rebuilt on the default path.
        if (base.equals(BUILT_IN)) {
            return url;
        }
        String path = url.encodedPath();
        // The built-in path is /, so this normally just strips the leading slash; the replaceFirst
        // branch covers a path that does not start with that prefix.
        String relative = path.startsWith(BUILT_IN.encodedPath())
                ? path.substring(BUILT_IN.encodedPath().length())
                : path.replaceFirst("^/", "");
        // Scheme, host, port and path prefix come from the configured base; query and fragment are
        // copied in encoded form, so nothing is escaped twice. Example: base path /prefix/ and a
        // call to /api/nfc/accept?x=1 give /prefix/api/nfc/accept?x=1 on the base host.
        return base.newBuilder()
                .encodedPath(base.encodedPath() + relative)
                .encodedQuery(url.encodedQuery())
                .encodedFragment(url.encodedFragment())
                .build();
    }

    /**
     * {@link #toServerUrl(HttpUrl)} for an address given as text (e.g. an image or file address
     * built by a screen); text that is not an http(s) URL is returned unchanged.
     */
    public static String toServerUrl(String url) {
        // HttpUrl.parse returns null for text that is not an http(s) URL; that case and a null
        // input both return the text as given.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : toServerUrl(parsed).toString();
    }

    // ------------------------------------------------------------------ APIs

    /**
     * The Retrofit implementation of an API interface; one instance per interface is kept.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> api) {
        // Fast path without locking for interfaces already created.
        Object service = services.get(api);
        if (service == null) {
            service = retrofit().create(api);
            // Two threads may each build a proxy for the same interface; putIfAbsent keeps the
            // first one stored and the other is discarded, so every caller ends up with one
            // instance.
            Object previous = services.putIfAbsent(api, service);
            if (previous != null) {
                service = previous;
            }
        }
        return (T) service;
    }

    private static Retrofit retrofit() {
        Retrofit r = retrofit;
        if (r == null) {
            // Double-checked locking: the second read under the lock stops two threads that both
            // saw null from building two Retrofits.
            synchronized (HttpClient.class) {
                r = retrofit;
                if (r == null) {
                    // The base is always the built-in address, never baseUrl, so interface paths
                    // resolve there and address changes are applied per request instead; the
                    // converter factory decides how every reply is decoded.
                    r = new Retrofit.Builder()
                            .baseUrl(BUILT_IN)
                            .client(buildClient())
                            .addConverterFactory(new EnvelopeConverterFactory(new Gson()))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    retrofit = r;
                }
            }
        }
        return r;
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so LogInterceptor sees the request
        // after ParamInterceptor has handled it.
        builder.addInterceptor(new ParamInterceptor());
        builder.addInterceptor(new LogInterceptor());
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // Lets OkHttp retry on a new connection when a connection fails before a reply arrives.
        builder.retryOnConnectionFailure(true);
        // All API interfaces share this one client, so they also share one cookie store.
        builder.cookieJar(new MemoryCookieJar());
        // SSLTool changes the builder in place; its return value is not used here.
        SSLTool.sslSocketFactory(builder);
        return builder.build();
    }

    /**
     * Session cookies, kept in memory per host as com.telrevex.http.HttpClient keeps them: each
     * reply's cookies replace the host's list; nothing survives a restart.
     */
    private static final class MemoryCookieJar implements CookieJar {
        /**
         * Keyed by host only, so a cookie saved for one host is never offered to another.
         */
        private final Map<String, List<Cookie>> cookies = new ConcurrentHashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> list) {
            // Replaces the host's whole list, even with an empty one, so a reply that sets one
            // cookie drops the others the host had.
            cookies.put(url.host(), new ArrayList<>(list));
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = cookies.get(url.host());
            if (list == null) {
                return Collections.emptyList();
            }
            List<Cookie> valid = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Cookie cookie : list) {
                // Expired cookies are skipped but stay stored until the host's next reply replaces
                // the list; matches() also checks domain, path and the secure flag against the
                // request.
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    valid.add(cookie);
                }
            }
            return valid;
        }
    }

    // ------------------------------------------------------------------ threads

    /**
     * Runs the call on the IO scheduler and delivers its results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        // subscribeOn picks the thread the call is made on, observeOn the thread the observer's
        // callbacks run on.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The scheduler network calls run on (ResponseObserver moves its callbacks to the main thread).
     */
    public static Scheduler scheduler() {
        // ResponseObserver moves its callbacks to the main thread itself, so a chain ending in it
        // needs only this scheduler.
        return Schedulers.io();
    }

    // ------------------------------------------------------------------ uploads

    /**
     * A multipart form part holding {@code file} under the field {@code name}; the content type is
     * guessed from the file name.
     */
    public static MultipartBody.Part filePart(String name, File file) {
        // Looks only at the file name's extension; an unknown extension gives null, which falls
        // back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        // The file is read when the request body is written, not here, so it must still exist when
        // the call is sent.
        return MultipartBody.Part.createFormData(name, file.getName(), RequestBody.create(mediaType, file));
    }

    // ------------------------------------------------------------------ replies

    /**
     * A reply whose code is not 0, or a reply of code 0 that carries no data.
     */
    public static final class ApiException extends RuntimeException {
        private final int code;
        private final Object data;

        public ApiException(int code, String message, Object data) {
            // A null message becomes an empty string, so getMessage() never returns null.
            super(message == null ? "" : message);
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }

    /**
     * Parses the envelope with the present GsonConverterObjectFactory and, for return types other
     * than ResponseBody, hands on only the data (see the class comment).
     */
    static final class EnvelopeConverterFactory extends Converter.Factory {
        /**
         * Used for simple-value request parts; UTF-8 keeps non-ASCII text intact.
         */
        private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");
        private final GsonConverterObjectFactory envelope;

        EnvelopeConverterFactory(Gson gson) {
            this.envelope = GsonConverterObjectFactory.create(gson);
        }

        @Override
        public Converter<okhttp3.ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Class<?> raw = getRawType(type);
            if (raw == okhttp3.ResponseBody.class) {
                return null; // streamed downloads: Retrofit's built-in converter
            }
            if (raw == ResponseBody.class) {
                // The whole envelope is delegated unchanged, so the observer also sees non-zero
                // codes as values rather than errors.
                return envelope.responseBodyConverter(type, annotations, retrofit);
            }
            // For any other type X the reply is parsed as ResponseBody<X> and only data is passed
            // on; Observable<List<CaseBean>>, for example, parses ResponseBody<List<CaseBean>>.
            Type wrapped = TypeToken.getParameterized(ResponseBody.class, type).getType();
            final Converter<okhttp3.ResponseBody, ?> inner = envelope.responseBodyConverter(wrapped, annotations, retrofit);
            return (Converter<okhttp3.ResponseBody, Object>) value -> {
                ResponseBody<?> body = (ResponseBody<?>) inner.convert(value);
                // Worked cases: {code:0,data:null} throws ApiException(0, message, null);
                // {code:7,message:"m",data:{...}} throws ApiException(7, "m", {...}), which keeps
                // the data for onFailure.
                if (body.code == ResponseObserver.CODE_SUCCESS && body.data != null) {
                    return body.data;
                }
                throw new ApiException(body.code, body.message, body.data);
            };
        }

        /**
         * Text and numbers (multipart form fields such as {@code @Part("name") String}) go as plain
         * text; everything else as JSON.
         */
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            Class<?> raw = getRawType(type);
            // Covers primitives, their boxed types and String, so a @Part String is sent as bare
            // text instead of a JSON string with quotes.
            if (raw == String.class || raw.isPrimitive() || Number.class.isAssignableFrom(raw)
                    || raw == Boolean.class || raw == Character.class) {
                // String.valueOf gives 42 for an int and true for a boolean.
                return (Converter<Object, RequestBody>) value -> RequestBody.create(TEXT, String.valueOf(value));
            }
            // Everything else, JsonObject bodies included, goes through the envelope factory's
            // JSON encoding.
            return envelope.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }
}
