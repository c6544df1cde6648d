/*
 * Formats a file's length with the system formatter in the context's locale.
 */
package common.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * A file's size as the system shows it, e.g. "1.2 MB"; empty for no file.
 */
public final class FileSizeFormatter {

    private FileSizeFormatter() {
    }

    public static String format(Context context, File file) {
        // A null or missing file gives "" instead of "0 B".
        if (file == null || !file.exists()) {
            return "";
        }
        return Formatter.formatFileSize(context, file.length());
    }
}
