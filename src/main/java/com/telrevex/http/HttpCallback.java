/*
 * Adapts an RxJava Observer to the app's ResponseBody envelope. onNext passes the data to
 * onResponse when the code is CODE_OK, calls App.logout for the two session codes, and otherwise
 * sends the code and message to onMsg and onMsgData. onError unwraps a UrlThrowable to recover the
 * request URL, maps the exception type to a message or a logout, and may send an error report.
 * onSubscribe stores the Disposable and finds a captured Activity or Fragment by reflection; later
 * callbacks skip UI work once that owner is finishing or detached, and release clears both.
 */
package com.telrevex.http;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.telrevex.pro.App;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenvatro.log.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import jacky.utils.AppUtils;
import jacky.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

/**
 * T is the type of ResponseBody.data; observing Object lets onNext reject other emission types at
 * runtime.
 */
public abstract class HttpCallback<T> implements Observer<Object> {
    /**
     * Activity or Fragment found by findOwner, or null; release clears it so a finished callback
     * stops referencing the screen.
     */
    private Object owner;
    private Disposable mDisposable;
    public static final int CODE_OK = 0;
    public static final int LOGINOUT = 401;
    /**
     * Server code that logs the user out like LOGINOUT, but with mode 1 instead of 2.
     */
    public static final int LOGIN_OFF_TIME = 999999920;
    public static final int CODE_OBS = 99999921;
    /**
     * Negative codes mark failures detected on the client and are passed to onMsg from onError.
     */
    public static final int ERR_DATA_PARSE = -2;
    public static final int ERR_DATA_PARSE_OTHER = -3;
    public static final int ERR_NETWORK = -1;

    /**
     * Default handler for every non-OK server code and every error message from onError: shows the
     * text as a toast.
     */
    public void onMsg(int code, String value) {
        ToastUtil.showMsg(value);
    }

    /**
     * Used for unresolved hosts, refused connections and unroutable hosts; unlike
     * onFailureMessage, it leaves out the exception text.
     */
    public void onFailure(Throwable error) {
        onMsg(ERR_NETWORK, "网络错误，请检查您的网络后重试");
    }

    public void onFailureMessage(Throwable error) {
        onMsg(ERR_NETWORK, "网络错误，请检查您的网络后重试\n" + error.getMessage());
    }

    /**
     * Runs right after onMsg for non-OK codes, so subclasses can read data sent alongside an
     * error.
     */
    public void onMsgData(int code, String msg, T t) {
    }

    public abstract void onResponse(T t);

    @Override
    public final void onSubscribe(Disposable d) {
        // The disposable must be stored before onStart so release can dispose it, and owner must
        // be found before onNext checks isFinish.
        mDisposable = d;
        owner = findOwner();
        Logger.d(owner);
        onStart();
    }

    @Override
    public final void onNext(Object object) {
        // Drops the result when the screen is gone; the subscription is still released later by
        // onError or onComplete.
        if (isFinish()) return;
        if (!(object instanceof ResponseBody)) {
            throw new IllegalStateException("return type must be parameterized as ResponseBody<T>");
        }
        ResponseBody body = (ResponseBody) object;
        switch (body.code) {
            case CODE_OK:
                // Unchecked because of erasure: if T differs from the service's declared data
                // type, a ClassCastException appears when the subclass's onResponse is entered.
                onResponse((T) body.data);
                break;
            case LOGINOUT:
                // Logout branches call neither onMsg nor onFinish here; onFinish waits for
                // onComplete.
                App.logout(body.message, 2);
                break;
            case LOGIN_OFF_TIME:
                App.logout(body.message, 1);
                break;
            default:
                onMsg(body.code, body.message);
                onMsgData(body.code, body.message, (T) body.data);
                break;
        }
    }


    @Override
    public final void onError(Throwable e) {
        // With the owner gone, no message is shown and onFinish is skipped, but the disposable is
        // still released.
        if (isFinish()) {
            release();
            return;
        }
        // Tag used for logs and reports when the error did not arrive wrapped with its request
        // URL.
        String url = "UnKnownHost";
        Throwable exception = e;
        // LogInterceptor wraps IOExceptions in UrlThrowable; unwrapping lets the type checks below
        // see the real cause.
        if (exception instanceof UrlThrowable) {
            UrlThrowable urlThrowable = (UrlThrowable) exception;
            url = urlThrowable.getUrl();
            exception = urlThrowable.getThroawable();
        }

        Logger.e(url, exception);
        // SocketTimeoutException, FileNotFoundException and the connection exceptions are tested
        // before the general IOException branch, which would otherwise catch them.
        if (exception instanceof JsonParseException
                || exception instanceof JSONException) {
            reportUmeng(url, exception);
            onMsg(ERR_DATA_PARSE, "网络数据解析错误");
        } else if (exception instanceof SocketTimeoutException) {
            onMsg(ERR_DATA_PARSE_OTHER, "网络连接超时");
        } else if (exception instanceof ErrorCodeException) {
            ErrorCodeException codeException = (ErrorCodeException) exception;
            int code = codeException.getCode();
            // Matches HTTP 401 from LogInterceptor, where errMsg is the JSON message field; any
            // other status, such as 500, shows the connection-failed toast ending in 500.
            if (code == 401) {
                App.logout(codeException.getErrMsg(), 2);
            } else {
                onMsg(ERR_DATA_PARSE_OTHER, "网络连接失败，错误码" + code);
            }
        } else if (exception instanceof FileNotFoundException) {
            onMsg(ERR_NETWORK, "文件不存在");
        } else if (exception instanceof UnknownHostException
                || exception instanceof ConnectException
                || exception instanceof NoRouteToHostException) {
            reportUmeng(url, exception);
            onFailure(exception);
        } else if (exception instanceof IOException) {
            reportUmeng(url, exception);
            onFailureMessage(exception);// IO 异常
        } else {
            reportUmeng(url, exception);
            onFailureMessage(exception);
        }

        // Every error path reaching here, including the 401 logout, runs onFinish once before
        // release.
        onFinish();
        release();
    }

    @Override
    public final void onComplete() {
        // onFinish is skipped for a dead owner, but release always runs.
        if (!isFinish()) {
            onFinish();
        }
        release();
    }

    /**
     * Can run more than once; after the first call mDisposable is null and nothing is disposed
     * again.
     */
    private void release() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
        owner = null;
    }

    /**
     * With no owner found this returns false, so callbacks with no captured screen always deliver
     * results.
     */
    private boolean isFinish() {
        if (owner instanceof Activity) {
            return ((Activity) owner).isFinishing();
        } else if (owner instanceof Fragment) {
            return !((Fragment) owner).isAdded();
        }
        return false;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    // Finds the enclosing Activity or Fragment captured by this callback, if any
    private Object findOwner() {
        // getDeclaredFields covers only the concrete class's own fields, such as the
        // outer-instance or captured-variable fields of an anonymous callback; superclass fields
        // are not searched, and the first matching field wins.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            Class activityClass = Activity.class;
            Class fragmentClass = Fragment.class;
            Class fieldType = field.getType();
            if (activityClass.isAssignableFrom(fieldType)
                    || fragmentClass.isAssignableFrom(fieldType)) {
                try {
                    field.setAccessible(true);
                    return field.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        }
        return null;
    }

    /**
     * Returns "" when data is null, the key is absent or its value is JSON null; other values go
     * through getAsString.
     */
    public static String optString(JsonObject data, String key) {
        String temp = "";
        if (data != null && data.has(key)) {
            JsonElement jsonElement = data.get(key);
            if (!jsonElement.isJsonNull()) temp = jsonElement.getAsString();
        }
        return temp;
    }

    private void reportUmeng(String tag, Throwable e) {
        // The report text is the URL tag followed by the full stack trace, framed by the AppUtils
        // prefix and suffix.
        String s = AppUtils.reportPrefix() + tag + "\n"
                + Logger.getStackTraceString(e)
                + "\n" + AppUtils.reportSuffix();
        AppUtils.reportError(App.getInstance(), s);
    }

}
