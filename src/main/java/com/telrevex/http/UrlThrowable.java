/*
 * Pairs a failed request's URL with the exception that caused it, keeping that exception both as
 * the cause and in its own field.
 */
package com.telrevex.http;

import java.io.IOException;

/**
 * An I/O failure of one request together with the URL it was sent to. LogInterceptor wraps
 * connection errors in it; HttpCallback and ResponseObserver unwrap it for logging.
 */
public class UrlThrowable extends IOException {
    private final String url;
    private final Throwable throwable;

    public UrlThrowable(String url, Throwable throwable) {
        // The message is the url, ": " and the cause's message; a null cause leaves nothing after
        // ": ", and getThroawable then returns null.
        super(url + ": " + (throwable == null ? "" : throwable.getMessage()), throwable);
        this.url = url;
        this.throwable = throwable;
    }

    public String getUrl() {
        return url;
    }

    /** The wrapped exception (the spelling is the one its callers use). */
    public Throwable getThroawable() {
        return throwable;
    }
}
