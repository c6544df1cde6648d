/*
 * Forwards evidence thumbnail requests to ThumbLoader.load, which sets the type badge and hands a
 * thumbnail address to the callback.
 */
package helper.evid;

import android.widget.ImageView;

import com.telrevex.pro.bean.EvidBean;

import core.app.net.ResponseObserver;
import helper.image.ThumbLoader;

/**
 * 证据缩略图（同 {@link ThumbLoader#load}）
 */
public final class EvidImageLoader {

    private EvidImageLoader() {
    }

    public static void loadThumb(ImageView logo, ImageView thumb, EvidBean evid, ResponseObserver<String> callback) {
        ThumbLoader.load(logo, thumb, evid, callback);
    }
}
