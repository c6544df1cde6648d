/*
 * Static helpers for the views: dp conversion and permission requests pass straight to library
 * helpers, and toasts go through one handler bound to the main thread, so any thread may show one.
 */
package com.zenvatro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.support.util.DensityUtils;

import jacky.utils.PermissionUtils;

/**
 * Small helpers shared by the interview and media views: dp conversion, file URIs,
 * permission requests and toasts from any thread.
 */
public final class AppUtil {

    /**
     * Created once on the main looper, so whatever is posted to it runs on the UI thread,
     * whichever thread posted it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /**
     * A URI other apps may read for the file: a content URI from this app's file provider from
     * Android 7 on, with the read grant added to the intent; a file URI before.
     */
    public static Uri fromFile(Context context, Intent intent, File file) {
        // From API 24 on, file URIs handed to other apps are refused, so a content URI from the
        // package's ".fileprovider" authority is used instead, and the intent carries a read grant
        // for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        PermissionUtils.request(activity, requestCode, permissions);
    }

    /** Shows a short toast; callable from a worker thread. */
    public static void showToast(Context context, CharSequence text) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding on to an activity; the given
        // context is the fallback when no application context is available.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Toasts are built on the main thread: directly when already on it, otherwise posted to
        // MAIN.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }
}
