/*
 * Turns the outcome of an RxJava call into main-thread callbacks for a screen. onSubscribe records
 * the disposable and, by scanning fields, the Activity or Fragment that created the subclass;
 * later events are run on the main thread and dropped once that owner is gone. Values and errors
 * both end in dispatch, which logs the user out on expiry codes and otherwise calls onResult;
 * errors are first mapped to a server code or a negative local code. onComplete ends with onFinish
 * and release. Static helpers read reply JSON leniently and wrap map steps so their failures
 * arrive as error codes.
 */
package core.app.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.telrevex.http.ErrorCodeException;
import com.telrevex.http.ResponseBody;
import com.telrevex.http.UrlThrowable;
import com.telrevex.pro.App;
import com.zenvatro.log.Logger;

import org.json.JSONException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import jacky.utils.ToastUtil;

/**
 * Observer of the app's API calls (see {@link HttpClient} for how replies are unwrapped). It
 * takes whatever the chain emits (usually the reply data, after any map step) as T, so it can end
 * chains whose last step is typed loosely, and turns every outcome into callbacks on the main
 * thread:
 * <ul>
 * <li>start: {@link #onStart()};</li>
 * <li>success (code 0): {@link #onResult(int, String, Object)} then {@link #onSuccess(Object)};
 * the data may be null when the server sent none;</li>
 * <li>failure (a non-zero server code, or a transport error with the codes
 * {@link #ERR_NETWORK}, {@link #ERR_DATA_PARSE}, {@link #ERR_HTTP}):
 * {@link #onResult(int, String, Object)}, then {@link #onError(int, String)} (shows the message
 * unless overridden), {@link #onFailure(int, String, Object)} (with the server's data) and
 * {@link #onFailure()};</li>
 * <li>token expiry ({@link #CODE_TOKEN_EXPIRED}) and HTTP/code 401: the logged-in user is logged out with
 * {@link App#logout(String, int)} (an answer that comes after logging out is dropped) and no failure callback runs;</li>
 * <li>end, after success or failure: {@link #onComplete()} then {@link #onFinish()}.</li>
 * </ul>
 * Callbacks are dropped once the Activity or Fragment that created this observer is finishing or
 * detached. A value that is itself a {@link ResponseBody} envelope is dispatched by its code.
 */
public abstract class ResponseObserver<T> implements Observer<Object> {

    /**
     * The local transport codes below are negative; the server codes here are zero or positive.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNAUTHORIZED = 401;
    /** Server code for an expired login. */
    public static final int CODE_TOKEN_EXPIRED = 999999920;
    /** No connection, or another I/O failure. */
    public static final int ERR_NETWORK = -1;
    /** The reply could not be read or mapped. */
    public static final int ERR_DATA_PARSE = -2;
    /** Time-out or an HTTP status other than 2xx. */
    public static final int ERR_HTTP = -3;

    /**
     * Set in onSubscribe and cleared by release, which disposes it when the callbacks end.
     */
    private Disposable disposable;
    /**
     * Found once in onSubscribe; null means no owner was found, and then no callback is ever
     * dropped.
     */
    private Object owner;

    // ------------------------------------------------------------------ Observer

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        // findOwner runs on the subscribing thread before any callback, so every later event
        // checks the same owner.
        owner = findOwner();
        // On the main thread this runs at once; from another thread it is posted and runs later.
        runOnMain(() -> {
            if (!isOwnerGone()) {
                onStart();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onNext(Object value) {
        runOnMain(() -> {
            if (isOwnerGone()) {
                return;
            }
            // An envelope emitted whole (a ResponseBody<X> return type) is dispatched by its own
            // code, so a non-zero code reaches the failure callbacks without any exception being
            // thrown.
            if (value instanceof ResponseBody) {
                ResponseBody<?> body = (ResponseBody<?>) value;
                dispatch(body.code, body.message, (T) body.data);
            } else {
                // Any other value is data the converter already unwrapped after code 0. The cast
                // to T is unchecked, so a wrong T fails only where the subclass uses the value.
                dispatch(CODE_SUCCESS, "", (T) value);
            }
        });
    }

    @Override
    public void onError(Throwable e) {
        runOnMain(() -> {
            // A gone owner gets no callbacks at all, not even onFinish, but the subscription is
            // still released.
            if (isOwnerGone()) {
                release();
                return;
            }
            dispatchError(e);
            // RxJava never calls onComplete after onError, so it is called here to give failures
            // the same ending as successes.
            onComplete();
        });
    }

    /**
     * Runs after success and after failure; by default calls {@link #onFinish()}.
     */
    @Override
    public void onComplete() {
        runOnMain(() -> {
            if (!isOwnerGone()) {
                onFinish();
            }
            // Release runs even when the owner is gone. A subclass that overrides onComplete
            // without calling super skips both onFinish and release.
            release();
        });
    }

    // ------------------------------------------------------------------ hooks

    /** Before the call is sent. */
    public void onStart() {
    }

    /**
     * Every outcome: code 0 with the data, or the failure code and message (with the server's data
     * when it sent any). By default hands on to the success or failure callbacks.
     */
    public void onResult(int code, String message, T data) {
        // A subclass that overrides onResult without calling super takes over this branching, and
        // onSuccess and the failure callbacks no longer run.
        if (code == CODE_SUCCESS) {
            onSuccess(data);
        } else {
            // Order on failure: onError (a toast by default), then onFailure with the data, then
            // the no-argument onFailure.
            onError(code, message);
            onFailure(code, message, data);
            onFailure();
        }
    }

    /** The call succeeded; {@code data} is null when the server sent no data. */
    public void onSuccess(T data) {
    }

    /** The call failed; by default shows {@code message}. */
    public void onError(int code, String message) {
        // An empty message shows nothing, so an ApiException without a message produces no toast.
        showMessage(message);
    }

    /** The call failed; {@code data} is what the server sent with the failure code, if any. */
    public void onFailure(int code, String message, T data) {
    }

    /** The call failed (after the failure callbacks with code and message). */
    public void onFailure() {
    }

    /** After success or failure. */
    public void onFinish() {
    }

    // ------------------------------------------------------------------ dispatch

    private void dispatch(int code, String message, T data) {
        String text = message == null ? "" : message;
        // Checked before onResult, so neither success nor failure callbacks run for these codes;
        // onFinish still runs through onComplete.
        if (code == CODE_TOKEN_EXPIRED || code == CODE_UNAUTHORIZED) {
            // an answer to a call made before the user logged out finds nobody to log out
            if (App.isLoggedIn()) App.logout(text, code == CODE_TOKEN_EXPIRED ? 1 : 2);
            return;
        }
        onResult(code, text, data);
    }

    @SuppressWarnings("unchecked")
    private void dispatchError(Throwable e) {
        // Empty unless the error came wrapped in UrlThrowable; it is used only for the log line.
        String url = "";
        Throwable error = e;
        if (error instanceof UrlThrowable) {
            url = ((UrlThrowable) error).getUrl();
            // The wrapped cause is classified instead of the wrapper; when there is none, the
            // wrapper itself is classified.
            Throwable inner = ((UrlThrowable) error).getThroawable();
            if (inner != null) {
                error = inner;
            }
        }
        // Server-coded failures and the code-0 case without data take the same path as envelope
        // replies and are not logged; ApiException(0, "", null), for example, reaches
        // onSuccess(null).
        if (error instanceof HttpClient.ApiException) {
            HttpClient.ApiException api = (HttpClient.ApiException) error;
            dispatch(api.getCode(), api.getMessage(), (T) api.getData());
            return;
        }
        Logger.e(url, error);
        // An HTTP 401 is treated like a 401 code from the server and logs the user out; any other
        // status becomes ERR_HTTP, with the status number appended to a fixed message.
        if (error instanceof ErrorCodeException) {
            ErrorCodeException http = (ErrorCodeException) error;
            if (http.getCode() == CODE_UNAUTHORIZED) {
                dispatch(CODE_UNAUTHORIZED, http.getErrMsg(), null);
            } else {
                dispatch(ERR_HTTP, "网络连接失败，错误码" + http.getCode(), null);
            }
        } else if (error instanceof JsonParseException || error instanceof JSONException
                || error instanceof MalformedJsonException) {
            // Any of the three JSON failures, including those transform() rethrows as
            // JsonParseException, becomes ERR_DATA_PARSE.
            dispatch(ERR_DATA_PARSE, "网络数据解析错误", null);
        } else if (error instanceof SocketTimeoutException) {
            // Must come before the IOException branch, since SocketTimeoutException is an
            // IOException; timeouts are reported as ERR_HTTP, not ERR_NETWORK.
            dispatch(ERR_HTTP, "网络连接超时", null);
        } else if (error instanceof FileNotFoundException) {
            // FileNotFoundException is also an IOException, so it too must come before that
            // branch.
            dispatch(ERR_NETWORK, "文件不存在", null);
        } else if (error instanceof UnknownHostException || error instanceof ConnectException
                || error instanceof NoRouteToHostException) {
            dispatch(ERR_NETWORK, "网络错误，请检查您的网络后重试", null);
        } else if (error instanceof IOException) {
            // Other I/O failures keep their own message, on a new line after the fixed one.
            dispatch(ERR_NETWORK, "网络错误，请检查您的网络后重试\n" + error.getMessage(), null);
        } else {
            // Anything else, such as a RuntimeException thrown in a map step, is reported as a
            // data error that includes the exception's text.
            dispatch(ERR_DATA_PARSE, "数据处理错误：" + error, null);
        }
    }

    private static void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showMsg(message);
        }
    }

    private static void runOnMain(Runnable action) {
        Looper main = Looper.getMainLooper();
        // Runs inline on the main thread, so nested calls such as onError into onComplete keep
        // their order; a missing main looper also runs inline. Otherwise a new Handler posts the
        // action to the main queue.
        if (main == null || Looper.myLooper() == main) {
            action.run();
        } else {
            new Handler(main).post(action);
        }
    }

    private void release() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Can run more than once; the null check makes later calls do nothing.
        disposable = null;
        // Dropping the owner stops this observer from keeping a closed screen reachable.
        owner = null;
    }

    private boolean isOwnerGone() {
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            // isFinishing covers a screen on its way out, isDestroyed one already torn down.
            return activity.isFinishing() || activity.isDestroyed();
        }
        if (owner instanceof Fragment) {
            // A Fragment counts as gone once it is no longer added to its Activity.
            return !((Fragment) owner).isAdded();
        }
        return false;
    }

    /** The Activity or Fragment an anonymous subclass was created in, if it keeps one. */
    private Object findOwner() {
        // Walks from the concrete subclass up to, but not including, ResponseObserver, so this
        // class's own owner field is never picked up. An anonymous or inner subclass created in a
        // screen holds that screen in a field of the screen's type, which is what this scan finds;
        // the first non-null match wins.
        for (Class<?> type = getClass(); type != null && type != ResponseObserver.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                Class<?> fieldType = field.getType();
                if (Activity.class.isAssignableFrom(fieldType) || Fragment.class.isAssignableFrom(fieldType)) {
                    try {
                        field.setAccessible(true);
                        // Either failure is ignored and the scan moves on to the next field.
                        Object value = field.get(this);
                        if (value != null) {
                            return value;
                        }
                    } catch (IllegalAccessException | RuntimeException ignored) {
                        // not readable: treat as having no owner
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers for replies

    public static boolean isSuccess(int code) {
        return code == CODE_SUCCESS;
    }

    /** The member {@code key} of {@code json}, or null when there is none (or it is JSON null). */
    public static JsonElement getElement(JsonObject json, String key) {
        if (json == null || key == null || !json.has(key)) {
            return null;
        }
        JsonElement element = json.get(key);
        // JsonNull is folded into null, so callers need one check.
        return element == null || element.isJsonNull() ? null : element;
    }

    /** The member as text ("" when missing); objects and arrays come back as JSON text. */
    public static String getString(JsonObject json, String key) {
        JsonElement element = getElement(json, key);
        if (element == null) {
            return "";
        }
        // Primitives give their text, e.g. 12 for a number; objects and arrays give compact JSON.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * A string resource of the app. Subclasses declared inside a screen call getString(R.string.x);
     * the JSON getString helpers above hide the screen's own getString there.
     */
    public static String getString(int resId) {
        // Gives "" when the App instance is not available.
        App app = App.getInstance();
        return app == null ? "" : app.getString(resId);
    }

    /** The member as a number (0 when missing or not a number; numeric text is read). */
    public static double getDouble(JsonObject json, String key) {
        JsonElement element = getElement(json, key);
        // An object or array gives 0 instead of throwing.
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            // getAsDouble also parses numeric text, so "3.5" gives 3.5; other text throws
            // NumberFormatException, which gives 0.
            return element.getAsDouble();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getLong(JsonObject json, String key) {
        JsonElement element = getElement(json, key);
        if (element == null || !element.isJsonPrimitive()) {
            return 0;
        }
        try {
            // Whole numbers and integer text are read exactly, without the precision loss of going
            // through double.
            return element.getAsLong();
        } catch (NumberFormatException e) {
            // Fractional values fall back to the double reading and are truncated: "12.7" gives
            // 12, and text that is no number gives 0.
            return (long) getDouble(json, key);
        }
    }

    public static int getInt(JsonObject json, String key) {
        // Narrowing cast: a long outside the int range wraps instead of being clamped.
        return (int) getLong(json, key);
    }

    /** true for JSON true, the text "true" or a non-zero number. */
    public static boolean getBoolean(JsonObject json, String key) {
        JsonElement element = getElement(json, key);
        if (element == null || !element.isJsonPrimitive()) {
            return false;
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            // Any non-zero number is true, so 2 and -1 are true while 0 and 0.0 are false.
            return element.getAsDouble() != 0;
        }
        // Text "true" in any letter case, or exactly "1", is true; "yes" or "0" is false.
        return "true".equalsIgnoreCase(element.getAsString()) || "1".equals(element.getAsString());
    }

    // ------------------------------------------------------------------ mapping steps

    /**
     * A map step for a reply chain: applies {@code mapper} to the data; a null result ends the call
     * as a success without data, and a mapping error of the JSON ends it as a parse error.
     */
    public static <S, R> Function<S, R> transform(Function<S, R> mapper) {
        // The returned function runs as a map step on the thread the chain maps on, before
        // ResponseObserver sees anything.
        return source -> {
            R result;
            try {
                // These exceptions are rethrown as JsonParseException, which dispatchError reports
                // as ERR_DATA_PARSE.
                result = mapper.apply(source);
            } catch (IllegalStateException | ClassCastException | NumberFormatException | UnsupportedOperationException e) {
                // wrong JSON shape, e.g. getAsJsonObject() on an array
                throw new JsonParseException(e);
            }
            // RxJava forbids emitting null, so a null result is thrown as ApiException(0, "",
            // null), which dispatchError turns back into onSuccess(null).
            if (result == null) {
                throw new HttpClient.ApiException(CODE_SUCCESS, "", null);
            }
            return result;
        };
    }
}
