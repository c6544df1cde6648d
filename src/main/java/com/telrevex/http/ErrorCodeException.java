/*
 * Carries an HTTP status and its error text through IOException-based call chains, so callers read
 * getCode and getErrMsg instead of parsing the message.
 */
package com.telrevex.http;

import java.io.IOException;

/**
 * An HTTP reply whose status is not 2xx. LogInterceptor throws it with the status code and the
 * error text (for 401 the "message" of the JSON body, otherwise the raw body).
 */
public class ErrorCodeException extends IOException {
    private final int code;
    private final String errMsg;

    public ErrorCodeException(int code, String errMsg) {
        // (500, "busy") gives the message "HTTP 500: busy"; null or empty text gives "HTTP 500",
        // and getErrMsg then never returns null.
        super("HTTP " + code + (errMsg == null || errMsg.isEmpty() ? "" : ": " + errMsg));
        this.code = code;
        this.errMsg = errMsg == null ? "" : errMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
