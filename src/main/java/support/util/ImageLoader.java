/*
 * Starts Glide requests tied to an activity or fragment, each with a placeholder and an error
 * picture. A request is skipped when the screen is gone or the view is null. Avatars take their
 * own path: an empty id shows the default avatar, and a plain name is looked up among the app's
 * mipmap and drawable resources. Anything else is loaded as an address, and every avatar can
 * optionally be cropped to a circle.
 */
package support.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.pro.R;

import java.io.File;

/**
 * Glide wrappers bound to the lifecycle of the screen that shows the picture. A path may be a
 * URL or a local file path; while loading, and when loading fails, a placeholder shows.
 */
public final class ImageLoader {

    private static final int ROUND_RADIUS_DP = 6;

    private ImageLoader() {
    }

    // ------------------------------------------------------------------ plain pictures

    public static void load(Activity activity, ImageView imageView, String path) {
        // A finishing or destroyed activity gets no request.
        if (isGone(activity)) {
            return;
        }
        into(Glide.with(activity).load(path), imageView, pictureOptions());
    }

    public static void load(Fragment fragment, ImageView imageView, String path) {
        // A fragment that is not attached has no context and gets no request.
        if (fragment.getContext() == null) {
            return;
        }
        into(Glide.with(fragment).load(path), imageView, pictureOptions());
    }

    public static void loadFile(Activity activity, ImageView imageView, File file) {
        if (isGone(activity)) {
            return;
        }
        into(Glide.with(activity).load(file), imageView, pictureOptions());
    }

    /** The picture cropped to fill the view, with rounded corners. */
    public static void loadRounded(Activity activity, ImageView imageView, String path) {
        if (isGone(activity)) {
            return;
        }
        int radius = dp(activity, ROUND_RADIUS_DP);
        // Transformations run in order, so the picture is first cropped to the view's shape and
        // its corners are rounded afterwards.
        RequestOptions options = pictureOptions().transform(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(radius));
        into(Glide.with(activity).load(path), imageView, options);
    }

    // ------------------------------------------------------------------ avatars

    public static void loadAvatar(Activity activity, ImageView imageView, String avatarId, boolean circle) {
        if (isGone(activity)) {
            return;
        }
        loadAvatar(Glide.with(activity), activity, imageView, avatarId, circle);
    }

    public static void loadAvatar(Fragment fragment, ImageView imageView, String avatarId, boolean circle) {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        loadAvatar(Glide.with(fragment), context, imageView, avatarId, circle);
    }

    /**
     * An avatar is either a picture address (URL or file) or the name of one of the bundled
     * avatar pictures; without one the default avatar shows.
     */
    private static void loadAvatar(RequestManager manager, Context context, ImageView imageView,
                                   String avatarId, boolean circle) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.default_avtor)
                .error(R.mipmap.default_avtor);
        if (circle) {
            options = options.transform(new CircleCrop());
        }
        // A null or empty id loads the default avatar with the same options, so the circle crop
        // still applies.
        if (TextUtils.isEmpty(avatarId)) {
            into(manager.load(R.mipmap.default_avtor), imageView, options);
            return;
        }
        int resId = bundledAvatar(context, avatarId);
        // 0 means there is no bundled picture of that name.
        if (resId != 0) {
            into(manager.load(resId), imageView, options);
        } else {
            into(manager.load(avatarId), imageView, options);
        }
    }

    private static int bundledAvatar(Context context, String name) {
        // A slash, colon or dot marks a URL or file path: "avatar_3" is looked up as a resource,
        // while "a.png" is loaded as a path.
        if (name.contains("/") || name.contains(":") || name.contains(".")) {
            return 0;
        }
        // The mipmap folder is searched first, so a name present in both folders resolves to the
        // mipmap.
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id;
    }

    // ------------------------------------------------------------------ internals

    private static RequestOptions pictureOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.default_image_logo)
                .error(R.drawable.default_image_logo);
    }

    /**
     * Null views are ignored, so callers may pass a view that can be missing.
     */
    private static <T> void into(RequestBuilder<T> request, ImageView imageView, RequestOptions options) {
        if (imageView == null) {
            return;
        }
        request.apply(options).into(imageView);
    }

    private static boolean isGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 6 × 2.75 = 16.5, plus 0.5, gives 17.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
