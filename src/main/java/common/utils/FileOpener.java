/*
 * Builds an ACTION_VIEW intent for a local file, typed by the file's name, and starts it through
 * an app chooser. A missing file or a lack of any viewer app shows a toast instead.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import common.util.ToastUtils;
import jacky.utils.AppUtils;

/**
 * Opens a local file in a viewer app chosen by the user, by the file's type.
 */
public final class FileOpener {

    private FileOpener() {
    }

    public static void open(Context context, File file) {
        open(context, file, null);
    }

    /** Opens the file; the title heads the app chooser (the file name when empty). */
    public static void open(Context context, File file, String title) {
        // A null context, a null file or a file that is gone all end in the same toast.
        if (context == null || file == null || !file.exists()) {
            ToastUtils.show("文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Without this grant, the chosen viewer could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, AppUtils.getMimeType(file.getName()));
        // Checking first avoids an ActivityNotFoundException when nothing handles the MIME type.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.show("没有可以打开该文件的应用");
            return;
        }
        Intent chooser = Intent.createChooser(intent, TextUtils.isEmpty(title) ? file.getName() : title);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
