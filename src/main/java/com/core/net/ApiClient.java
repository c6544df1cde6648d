/*
 * Forwards every call to HttpClient. create, api, service and getService all return
 * HttpClient.create for the given interface; applySchedulers and defaultScheduler both return
 * HttpClient.applySchedulers; createFilePart returns HttpClient.filePart. No state is kept beyond
 * the single instance, so the static methods work without getInstance.
 */
package com.core.net;

import java.io.File;

import core.app.net.ApiService;
import core.app.net.HttpClient;

import io.reactivex.ObservableTransformer;

import okhttp3.MultipartBody;

/**
 * Access to the server APIs for screens: {@code ApiClient.create(CaseApi.class)} gives the API,
 * {@code .compose(ApiClient.applySchedulers())} runs it off the main thread, and a
 * {@link core.app.net.ResponseObserver} receives the reply. The connection itself (server address,
 * OkHttp, Retrofit, reply unwrapping) is {@link HttpClient}; this class only hands it on.
 */
public final class ApiClient {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The general app API (login, codes, home data ...). */
    public ApiService getService() {
        return HttpClient.create(ApiService.class);
    }

    public static <T> T create(Class<T> api) {
        return HttpClient.create(api);
    }

    /**
     * Identical to create; service below is a third name for the same call.
     */
    public static <T> T api(Class<T> api) {
        return HttpClient.create(api);
    }

    public static <T> T service(Class<T> api) {
        return HttpClient.create(api);
    }

    /** Runs the call on the IO scheduler and delivers on the main thread. */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return HttpClient.applySchedulers();
    }

    public static <T> ObservableTransformer<T, T> defaultScheduler() {
        return HttpClient.applySchedulers();
    }

    /** A multipart form part holding {@code file} under the field {@code name}. */
    public static MultipartBody.Part createFilePart(String name, File file) {
        return HttpClient.filePart(name, file);
    }
}
