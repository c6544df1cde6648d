/*
 * Shows an evidence item's type badge and finds an address for its thumbnail, which the caller
 * loads itself in callback.onSuccess. load first resets the thumbnail view to a placeholder, then
 * prefers a file already on the device and falls back to a server request only when there is none.
 * When neither applies, the callback is never called and the placeholder stays.
 */
package helper.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;

import core.app.net.ResponseObserver;

import java.io.File;

/**
 * 证据缩略图：按类型显示角标，缩略图地址优先用本地文件（视频用同名 .jpg 封面），
 * 本地没有时向服务器取，地址通过 callback.onSuccess 交给调用方加载
 */
public final class ThumbLoader {

    private ThumbLoader() {
    }

    public static void load(ImageView logo, ImageView thumb, EvidBean evid, ResponseObserver<String> callback) {
        bindLogo(logo, evid);
        if (thumb != null) {
            thumb.setImageResource(R.drawable.default_image_logo);
        }
        String local = localThumb(evid);
        if (local != null) {
            callback.onSuccess(local);
            return;
        }
        // No server request for evidence without a server id, offline evidence, or audio and
        // material types; the thumbnail keeps its placeholder.
        if (TextUtils.isEmpty(evid.evidId) || evid.isOfflineEvid() || !needsThumb(evid)) {
            return;
        }
        // The server's reply goes straight to the caller's observer, on the schedulers ApiClient
        // applies.
        ApiClient.create(CaseApi.class)
                .getEvidThumb(evid.evidId)
                .compose(ApiClient.applySchedulers())
                .subscribe(callback);
    }

    private static void bindLogo(ImageView logo, EvidBean evid) {
        if (logo == null) {
            return;
        }
        int icon;
        // Order matters: a video that also has a called number still gets the play badge, since
        // the video tests come first.
        if (evid.isVideo() || evid.isLiveVideo() || evid.isScreen()) {
            icon = R.mipmap.ic_play_round_white;
        } else if (evid.isLiveRecord() || !TextUtils.isEmpty(evid.calledNumber)) {
            icon = R.mipmap.microphone_white;
        } else if (evid.isExtraMaterial() || evid.evidType == 999) {
            icon = R.mipmap.ic_material_pdf;
        } else {
            logo.setVisibility(View.GONE);
            return;
        }
        logo.setImageResource(icon);
        logo.setVisibility(View.VISIBLE);
    }

    private static boolean needsThumb(EvidBean evid) {
        return evid.isPicture() || evid.isVideo() || evid.isLiveVideo() || evid.isScreen();
    }

    private static String localThumb(EvidBean evid) {
        if (TextUtils.isEmpty(evid.localPath)) {
            return null;
        }
        String path = evid.localPath;
        // A video's cover is a JPEG beside it with the same base name, e.g. /x/rec.mp4 gives
        // /x/rec.jpg.
        if (path.endsWith(".mp4")) {
            path = path.substring(0, path.length() - 4) + ".jpg";
        }
        File file = new File(path);
        // Only pictures and videos use a local file; live video and screen evidence fall through
        // to the server check.
        if (file.isFile() && (evid.isPicture() || evid.isVideo())) {
            return file.getAbsolutePath();
        }
        return null;
    }
}
