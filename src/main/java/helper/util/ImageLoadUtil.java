/*
 * Passes a local path or remote address straight to ImageLoader, which shows it in the given view
 * for the activity.
 */
package helper.util;

import android.app.Activity;
import android.widget.ImageView;

import support.util.ImageLoader;

/**
 * Shows a local or remote picture, see {@link ImageLoader}.
 */
public final class ImageLoadUtil {

    private ImageLoadUtil() {
    }

    public static void load(Activity activity, ImageView imageView, String path) {
        ImageLoader.load(activity, imageView, path);
    }
}
