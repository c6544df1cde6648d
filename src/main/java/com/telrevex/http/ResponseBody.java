/*
 * Holds the decoded reply envelope of one server call. The create helpers copy its code, message
 * and url into a new envelope of another payload type, so mapped results keep the server's status.
 */
package com.telrevex.http;

/**
 * The server's reply envelope, flattened: {@code code} (0 means success), {@code message} and the
 * payload {@code data}. GsonConverterObjectFactory fills it whatever field names the server uses
 * (code/resultCode/returnCode, message/resultDesc, data/resultData); {@code url} labels the request
 * it came from.
 */
public class ResponseBody<T> {
    /**
     * Built with the no-argument constructor, an envelope has code 0, so it reads as success until
     * it is filled.
     */
    public int code;
    public String message;
    public T data;
    public String url;

    public ResponseBody() {
    }

    public ResponseBody(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A new envelope with the same code, message and url as {@code from} but no data yet, so a
     * result of another type can be attached after mapping.
     */
    public static <T> ResponseBody<T> create(ResponseBody<?> from) {
        ResponseBody<T> body = new ResponseBody<>();
        // A null source gives an envelope with code 0, a null message and a null url.
        if (from != null) {
            body.code = from.code;
            body.message = from.message;
            body.url = from.url;
        }
        return body;
    }

    /**
     * Same as {@link #create(ResponseBody)}, with {@code data} attached.
     */
    public static <T> ResponseBody<T> create(ResponseBody<?> from, T data) {
        ResponseBody<T> body = create(from);
        body.data = data;
        return body;
    }

    @Override
    public String toString() {
        return "ResponseBody{code=" + code + ", message=" + message + ", url=" + url + ", data=" + data + "}";
    }
}
