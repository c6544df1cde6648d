/*
 * Resolves the app's working folders anew on every call. getRootDir prefers a folder on the
 * external storage root, then one in the app's external files folder, then the internal files
 * folder. Every getter builds its sub-folder through dir(), which creates missing folders without
 * reporting failure, so a returned path may not exist. clearUploadCache uses deleteTree to remove
 * the slice files an upload leaves behind.
 */
package common.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

import java.io.File;

/**
 * The app's folders on shared storage. Everything lives under one root, "GZGJFile" on the
 * external storage (the app's own external folder when that is not writable):
 * <pre>
 * root/video        videos taken in the app (+ cover .jpg, + slice folders while uploading)
 * root/image        photos taken in the app
 * root/screen       one folder per screen recording (sjlp&lt;time&gt;/...)
 * root/record       live sound recordings
 * root/temp         scratch files, emptied when the cache screen scans
 * root/cache/video  the video player's cache
 * </pre>
 */
public final class StorageUtils {

    private static final String ROOT = "GZGJFile";

    private StorageUtils() {
    }

    public static File getRootDir() {
        File root = new File(Environment.getExternalStorageDirectory(), ROOT);
        // An existing folder is taken first. Otherwise the folder must be created and then really
        // be a folder; any failure, such as no write access to the storage root, moves on to the
        // app's own folders.
        if (root.isDirectory() || (root.mkdirs() && root.isDirectory())) {
            return root;
        }
        Context context = App.getInstance();
        // getExternalFilesDir(null) is null when shared storage is unavailable, so the internal
        // files folder is the last resort. Either way the root keeps the same name.
        File own = context.getExternalFilesDir(null);
        if (own == null) {
            own = context.getFilesDir();
        }
        return dir(own, ROOT);
    }

    public static File getVideoDir() {
        return dir(getRootDir(), "video");
    }

    public static File getImageDir() {
        return dir(getRootDir(), "image");
    }

    /** The folder holding one sub-folder per screen recording. */
    public static File getEvidRootDir() {
        return dir(getRootDir(), "screen");
    }

    public static File getRecordDir() {
        return dir(getRootDir(), "record");
    }

    public static File getTempDir() {
        return dir(getRootDir(), "temp");
    }

    /** Where the video player keeps what it has downloaded. */
    public static File getVideoCacheDir() {
        // mkdirs in dir() also creates the intermediate cache folder, so root/cache/video appears
        // in one step.
        return dir(new File(getRootDir(), "cache"), "video");
    }

    /** A byte count as the system shows it, e.g. "1.2 MB". */
    public static String formatFileSize(Context context, long bytes) {
        // Negative counts are shown as zero.
        return Formatter.formatFileSize(context, Math.max(0, bytes));
    }

    /**
     * Deletes the slice files made to upload the evidence, so the next upload cuts the file
     * again. The evidence file itself stays.
     */
    public static void clearUploadCache(EvidBean evid) {
        if (evid == null || evid.localPath == null) {
            return;
        }
        File source = new File(evid.localPath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is dropped: clip.mp4 gives clip, so the folder removed is clip
        // beside the video and the temp entry removed is temp/clip.mp4.
        String base = dot > 0 ? name.substring(0, dot) : name;
        // Video slices sit in a folder named like the video next to it.
        deleteTree(new File(source.getParentFile(), base));
        // Other evidence is cut into the temp folder under the file's name.
        deleteTree(new File(getTempDir(), name));
    }

    private static void deleteTree(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file. Children are removed first so a folder is empty
        // before its own delete; failures are not reported and leave what could not be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        // The result of mkdirs is not checked, so a folder that cannot be created is still
        // returned as a path.
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }
}
