/*
 * Delegates to FileUtils.getPath, which may copy content into the temp folder and returns null
 * when unreadable.
 */
package helper.common;

import android.content.Context;
import android.net.Uri;

import helper.util.FileUtils;

/**
 * Turns picked content into a readable file path.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** See {@link FileUtils#getPath(Context, Uri)}. */
    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
