/*
 * Writes camera plugin messages at info level under one fixed tag, appending the detail after a
 * space when present.
 */
package io.flutter.plugins.camera;

import android.util.Log;

/**
 * Logging helper of the camera plugin: writes a message, with an optional detail, to the log.
 */
public final class CameraUtils {
    private static final String TAG = "CameraPlugin";

    private CameraUtils() {
    }

    public static void Log(String message, Object detail) {
        Log.i(TAG, detail == null ? message : message + " " + detail);
    }
}
