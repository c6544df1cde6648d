/*
 * Forwards showing a picture by file id, and uploading a file, to FileUtils; the upload result
 * goes to the ResponseObserver the caller passes.
 */
package tools.common;

import android.app.Activity;
import android.widget.ImageView;

import java.io.File;

import core.app.net.ResponseObserver;
import helper.util.FileUtils;

/**
 * Server pictures: show one by file id, upload one for a file id.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    public static void loadImage(Activity activity, ImageView imageView, String fileId) {
        FileUtils.loadImage(activity, imageView, fileId);
    }

    public static void uploadFile(File file, ResponseObserver<String> observer) {
        FileUtils.upload(file, observer);
    }
}
