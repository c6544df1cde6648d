/*
 * release disposes a live Disposable or closes an AutoCloseable, ignores anything else including
 * null, and always returns null. A Disposable is never also closed, because that check comes
 * first.
 */
package base.util;

import android.util.Log;

import io.reactivex.disposables.Disposable;

/**
 * Lets go of a helper a screen held: closes or disposes it when it can be, and returns null to
 * clear the screen's field.
 */
public final class ReleaseUtils {

    private ReleaseUtils() {
    }

    public static <T> T release(Object owner, T resource) {
        if (resource instanceof Disposable) {
            Disposable disposable = (Disposable) resource;
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        } else if (resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception e) {
                // A close failure is logged with the owner's text and not thrown.
                Log.w("ReleaseUtils", "release failed for " + owner, e);
            }
        }
        return null;
    }
}
