/*
 * Closes a stream without letting an IOException escape.
 */
package util.common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes quietly; null is ignored and a failure only logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught and logged; a runtime exception from close still reaches
            // the caller.
            closeable.close();
        } catch (IOException e) {
            Log.w("IoUtils", "close failed", e);
        }
    }
}
