/*
 * Wraps EvidPreview for viewing only. Pictures open with no title and no actions, and video plays
 * with the caller's progress bar.
 */
package feature.preview;

import android.app.Activity;
import android.widget.ProgressBar;

import com.telrevex.pro.bean.EvidBean;

import support.helper.EvidPreview;

import java.util.List;

/**
 * 证据图片 / 视频预览（只看，不带操作；见 {@link EvidPreview}）
 */
public final class MediaPreview {

    private MediaPreview() {
    }

    public static void showPictures(Activity activity, int position, List<EvidBean> list) {
        // The three nulls fill the title and the open and delete action slots, the positions that
        // PreviewHelper fills with real values.
        EvidPreview.showPictures(activity, position, list, null, null, null);
    }

    public static void playVideo(EvidBean evid, ProgressBar progressBar, Activity activity) {
        EvidPreview.playVideo(evid, progressBar, activity);
    }
}
