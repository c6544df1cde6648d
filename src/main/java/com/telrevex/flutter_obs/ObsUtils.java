/*
 * Static helpers shared by the plugin: a main-thread test, info logging under one tag, and a close
 * that logs an IOException instead of throwing it.
 */
package com.telrevex.flutter_obs;

import android.os.Looper;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the OBS upload plugin: thread check, logging and closing a client.
 */
public final class ObsUtils {
    private static final String TAG = "FlutterObs";

    private ObsUtils() {
    }

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, so such a thread counts as not the main
        // one.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void logI(String message) {
        Log.i(TAG, message);
    }

    /** Closes quietly; null is allowed. */
    public static void close(Closeable client) {
        if (client == null) {
            return;
        }
        try {
            client.close();
        } catch (IOException e) {
            Log.w(TAG, "close obs client failed", e);
        }
    }
}
