/*
 * Holds one process-wide Retrofit instance, built in a static initializer. It sits on an OkHttp
 * client with ParamInterceptor then LogInterceptor, 30-second timeouts, a small connection pool,
 * an in-memory per-host cookie store and SSLTool's socket setup, plus a Gson converter and an
 * RxJava2 call adapter. create returns service interfaces and caches each proxy behind a weak
 * reference. get supplies a transformer that runs work on the IO scheduler and delivers on the
 * main thread, where HttpCallback does its UI work. The createPart overloads build multipart form
 * fields from strings, numbers, booleans and files.
 */
package com.telrevex.http;

import androidx.collection.ArrayMap;

import com.zenvatro.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpClient {

    /**
     * Assigned in the static block below, so it exists before any static method runs.
     */
    private static HttpClient mHttpManager;

    public static <T> T create(Class<T> clazz) {
        return mHttpManager.createClass(clazz);
    }

    private Retrofit mRetrofit;
    /**
     * A raw type, so one instance serves every element type through the unchecked cast in get.
     */
    private ObservableTransformer transformer = observable ->
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());

    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in the order they are added, so LogInterceptor gets the request as
        // ParamInterceptor passes it on and turns failures into exceptions before Retrofit sees
        // them.
        builder.addInterceptor(new ParamInterceptor());
        builder.addInterceptor(new LogInterceptor());

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // Keeps up to 5 idle connections and evicts each after 30 seconds unused.
        ConnectionPool connectionPool = new ConnectionPool(5, 30, TimeUnit.SECONDS); // 连接池复用
        builder.connectionPool(connectionPool);
        builder.retryOnConnectionFailure(true);
        // Cookies live only in memory, keyed by exact host; each response replaces that host's
        // whole list, and a host with nothing stored gets an empty list.
        builder.cookieJar(new CookieJar() {
            Map<String, List<Cookie>> cookiess = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookiess.put(url.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = cookiess.get(url.host());
                if (list == null) list = new ArrayList<>();
                return list;
            }
        });
        // Runs before build so the SSL settings end up in the built client.
        SSLTool.sslSocketFactory(builder);
        OkHttpClient okHttpClient = builder.build();
        Dispatcher dispatcher = okHttpClient.dispatcher();
        // Raises OkHttp's per-host limit from its default of 5 to 10 concurrent requests.
        dispatcher.setMaxRequestsPerHost(10);
        mRetrofit = new Retrofit.Builder()
                .baseUrl("https://service.example/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterObjectFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mMap = new ArrayMap<>();
    }

    static {
        mHttpManager = new HttpClient();
    }

    private Map<Class, WeakReference<Object>> mMap;

    /**
     * Example: the first create(InterviewVideoApi.class) builds and caches a proxy; later calls
     * reuse it until it is garbage collected, and then a new proxy replaces the entry. A null
     * class yields null.
     */
    private <T> T createClass(Class<T> clazz) {
        if (clazz == null) return null;
        Object t = null;
        WeakReference<Object> w = mMap.get(clazz);
        if (w != null) t = w.get();
        if (t == null) {
            t = mRetrofit.create(clazz);
            mMap.put(clazz, new WeakReference<>(t));
        }
        return (T) t;
    }

    /**
     * The same raw transformer is returned for every T; apply it with compose before subscribing
     * an HttpCallback.
     */
    public static <T> ObservableTransformer<T, T> get() {

        return mHttpManager.transformer;
    }


    public static MultipartBody.Part createPart(String name, String value) {
        return MultipartBody.Part.createFormData(name, value);
    }

    public static MultipartBody.Part createPart(String name, int value) {
        return MultipartBody.Part.createFormData(name, String.valueOf(value));
    }

    public static MultipartBody.Part createPart(String name, boolean value) {
        return MultipartBody.Part.createFormData(name, String.valueOf(value));
    }

    public static MultipartBody.Part createPart(String name, long value) {
        return MultipartBody.Part.createFormData(name, String.valueOf(value));
    }

    /**
     * The file part uses the file's own name as filename and the multipart/form-data media type.
     */
    public static MultipartBody.Part createPart(String name, File file) {
        RequestBody requestBody = RequestBody.create(MultipartBody.FORM, file);
        return MultipartBody.Part.createFormData(name, file.getName(), requestBody);
    }


    private class RetryFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
        @Override
        public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
            // Pairs each upstream error with attempt numbers 1 to 3: a SocketTimeoutException on
            // attempt 1 or 2 resubscribes after 2 or 4 seconds, while a third timeout or any other
            // error is rethrown and ends the stream.
            return throwableObservable.zipWith(Observable.range(1, 3), this::handleThrowable).flatMap(
                    (Function<Integer, ObservableSource<?>>) integer -> {
                        if (integer == -1) {
                            return refreshToken();
                        } else {
                            Logger.w("delay retry count", integer);
                            return Observable.timer(2 * integer, TimeUnit.SECONDS);// 只有获取的响应码不为-1的时候才重复操作
                        }
                    });
        }

        private int handleThrowable(Throwable t, Integer integer) throws Exception {
            if (t instanceof SocketTimeoutException) {// 只有时间超时的情况才去重新获取
                if (integer == 3) {// 只进行 3次重试
                    throw (Exception) t;
                }
                return integer;
            }
            throw (Exception) t;
        }

        private Observable<?> refreshToken() {
            return null;
        }
    }

}
