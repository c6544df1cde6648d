/*
 * Wraps EvidPreview. Pictures get a title plus the preview's details and delete actions, and video
 * plays without a progress bar.
 */
package h.a;

import android.app.Activity;

import com.telrevex.pro.bean.EvidBean;

import java.util.List;

import support.helper.EvidPreview;

/**
 * Opens evidence for viewing, see {@link EvidPreview}.
 */
public final class PreviewHelper {

    private PreviewHelper() {
    }

    /**
     * Shows the picture evidence of the list full screen from the position; onOpen and onDelete
     * are the preview's "details" and "delete" actions.
     */
    public static void previewPictures(Activity activity, int position, List<EvidBean> list, String title,
                                       EvidPreview.Action onOpen, EvidPreview.Action onDelete) {
        // position indexes the list passed in; the same list and position go to EvidPreview
        // unchanged.
        EvidPreview.showPictures(activity, position, list, title, onOpen, onDelete);
    }

    /** Plays video evidence: the local file in a player app, else the server copy. */
    public static void playVideo(EvidBean evid, Activity activity) {
        // Unlike MediaPreview.playVideo, no progress bar is passed here.
        EvidPreview.playVideo(evid, null, activity);
    }
}
