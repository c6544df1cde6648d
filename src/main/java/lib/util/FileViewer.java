package lib.util;

import android.content.Context;

import java.io.File;

import common.utils.FileOpener;

/**
 * Shows a local file in a viewer app chosen by the user.
 */
public final class FileViewer {

    private FileViewer() {
    }

    public static void open(Context context, File file) {
        FileOpener.open(context, file);
    }
}
