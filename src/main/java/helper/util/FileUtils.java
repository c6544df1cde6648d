/*
 * Collects the app's file handling: folder locations delegated to StorageUtils, sizes and listings
 * that treat missing folders as empty, guarded deletion, evidence file housekeeping, turning
 * picked content into readable paths, and server file addresses and uploads. canDelete only
 * answers and logs and deletes nothing, so it is paired with delete or deleteDir. getPath prefers
 * a real, readable file and otherwise copies the content into the temp folder, naming it through
 * displayName and filling it through copy.
 */
package helper.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.zenvatro.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import common.util.StorageUtils;
import common.utils.FileOpener;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import support.util.ImageLoader;

/**
 * Files of the app: its folders (see {@link StorageUtils}), sizes, deleting with guards,
 * opening in a viewer, reading picked content, and uploading to the server.
 */
public final class FileUtils {

    /**
     * The extensions isFileType falls back to when given no types, written lower-case with leading
     * dots.
     */
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    private FileUtils() {
    }

    // ------------------------------------------------------------------ folders

    public static File getDir() {
        return StorageUtils.getRootDir();
    }

    public static File getVideoDir() {
        return StorageUtils.getVideoDir();
    }

    /** The videos shown on the cache screen: the folder videos are taken into. */
    public static File getVideoCacheDir() {
        return StorageUtils.getVideoDir();
    }

    public static File getImageCacheDir() {
        return StorageUtils.getImageDir();
    }

    /**
     * Screen recordings live under the evidence root, one sub-folder per recording (see
     * prepareFiles).
     */
    public static File getScreenCacheDir() {
        return StorageUtils.getEvidRootDir();
    }

    public static File getTempDir() {
        return StorageUtils.getTempDir();
    }

    /** A numbered scratch picture in the temp folder; the same number gives the same file. */
    public static File getTempFile(int number) {
        // The file is neither created nor cleared here; the same number always gives the same
        // name, e.g. 3 gives temp_3.png.
        return new File(getTempDir(), "temp_" + number + ".png");
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // True when the folder already exists or was just made; false also when a plain file sits
        // at the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Bytes free on the storage that holds the app's folders. */
    public static long getAvailableSize() {
        File root = getDir();
        // StatFs needs an existing path, so until the app root exists the free space of the
        // external storage root is reported instead.
        if (!root.exists()) {
            root = Environment.getExternalStorageDirectory();
        }
        StatFs stat = new StatFs(root.getPath());
        return stat.getAvailableBytes();
    }

    // ------------------------------------------------------------------ listing and sizes

    /** The matching files of the folder; empty when the folder is missing or unreadable. */
    public static File[] listFiles(File dir, FilenameFilter filter) {
        // File.listFiles returns null for a missing folder, a plain file or an I/O error; all of
        // these become an empty array so callers can loop without a check.
        File[] files = dir == null ? null : dir.listFiles(filter);
        return files == null ? new File[0] : files;
    }

    /** A file's length, or the total length of everything in a folder. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // Folders are summed recursively; an unreadable folder adds 0.
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static String formatSize(Context context, long bytes) {
        // Negative counts are clamped to 0 before formatting.
        return Formatter.formatFileSize(context, Math.max(0, bytes));
    }

    public static String formatSize(Context context, File file) {
        return formatSize(context, getSize(file));
    }

    /**
     * Whether the path ends with one of the types (".pdf" or "pdf"), ignoring case; without
     * types, whether it is a picture.
     */
    public static boolean isFileType(String path, String... types) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        // Null or empty types mean the picture types, e.g. isFileType("a.JPG") is true, and
        // isFileType("a.pdf", "pdf") matches because the dot is added.
        String[] wanted = types == null || types.length == 0 ? IMAGE_TYPES : types;
        for (String type : wanted) {
            String ext = type.startsWith(".") ? type : "." + type;
            if (lower.endsWith(ext.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ deleting

    /**
     * Whether the path may be deleted: never an empty path nor one of the app's top folders or
     * the storage root. The reason is written to the log with the answer.
     */
    public static boolean canDelete(String path, String reason) {
        // Only exact matches are refused: a file inside a protected folder is allowed, the folder
        // itself is not. Paths are compared as absolute paths without resolving links or .. parts,
        // so only the same spelling matches.
        boolean allowed = !TextUtils.isEmpty(path);
        if (allowed) {
            File target = new File(path).getAbsoluteFile();
            File[] protectedDirs = {
                    Environment.getExternalStorageDirectory(), getDir(), getVideoDir(),
                    getImageCacheDir(), getScreenCacheDir(), getTempDir(), StorageUtils.getRecordDir()
            };
            for (File dir : protectedDirs) {
                if (dir != null && dir.getAbsoluteFile().equals(target)) {
                    allowed = false;
                    break;
                }
            }
        }
        // Every answer, allowed or refused, is logged with the caller's reason.
        Logger.i(reason, path, allowed ? "allowed" : "refused");
        return allowed;
    }

    /** Deletes a file; a folder only with recursive, then with everything in it. */
    public static boolean delete(File file, boolean recursive) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // A folder without recursive is left untouched and gives false.
            return recursive && deleteDir(file, true);
        }
        return file.delete();
    }

    /** Deletes a file or folder and writes the reason to the log. */
    public static boolean delete(File file, String reason) {
        // Always recursive, so a folder goes with everything in it.
        boolean deleted = delete(file, true);
        Logger.i(reason, file, deleted);
        return deleted;
    }

    /** Empties the folder; with deleteSelf the folder itself goes too. */
    public static boolean deleteDir(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // The non-short-circuit &= keeps deleting after a failed child, so as much as
                // possible is removed while the result still turns false.
                ok &= child.isDirectory() ? deleteDir(child, true) : child.delete();
            }
        }
        if (deleteSelf) {
            // A folder cannot be deleted while anything remains in it, so a failed child also
            // makes this false.
            ok &= dir.delete();
        }
        return ok;
    }

    // ------------------------------------------------------------------ evidence files

    /** Writes a frame near the start of the video as the video's JPEG cover. */
    public static boolean saveVideoThumbnail(String videoPath, File jpgFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Time 0 with the closest sync option picks the key frame nearest the start of the
            // video.
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(jpgFile)) {
                // JPEG quality 80; the bitmap is recycled whether or not compression succeeds.
                return frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                frame.recycle();
            }
        } catch (Exception e) {
            Logger.w("save video thumbnail failed", videoPath, e);
            return false;
        } finally {
            try {
                // Release errors are swallowed so they cannot replace the result already returned.
                retriever.release();
            } catch (Exception ignored) {
                // released already
            }
        }
    }

    /**
     * Moves finished recordings left in the app's private folder to where their evidence
     * expects them: a screen recording (sjlp...) into its own folder under the screen folder,
     * any other video into the video folder. An older file there is replaced.
     */
    public static void prepareFiles(File[] files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            String name = file.getName();
            File target;
            // E.g. sjlp123.mp4 goes to the screen folder's sjlp123 sub-folder as sjlp123.mp4,
            // while rec.mp4 goes straight into the video folder.
            if (name.startsWith("sjlp")) {
                String base = name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : name;
                target = new File(new File(getScreenCacheDir(), base), name);
            } else {
                target = new File(getVideoDir(), name);
            }
            // A failed move leaves the source where it is, is logged, and the loop goes on with
            // the next file.
            if (!moveFile(file, target)) {
                Logger.e("prepare file failed", file, target);
            }
        }
    }

    /**
     * Points a screen-recording evidence at its video (the recording folder's mp4 when the saved
     * path is gone) and records the slices its upload is made of.
     */
    public static void updateScreenFile(EvidBean evidBean) {
        if (evidBean == null || !evidBean.isScreen()) {
            return;
        }
        // An existing saved path is kept; otherwise the evidence's screen path is used if either
        // it or a file of the same name in the app's files folder exists.
        if (evidBean.localPath == null || !new File(evidBean.localPath).exists()) {
            File screenFile = evidBean.getScreenAbsolutePath();
            File merged = new File(App.getInstance().getFilesDir(), screenFile.getName());
            if (!screenFile.exists() && !merged.exists()) {
                return;
            }
            evidBean.localPath = screenFile.getAbsolutePath();
        }
        // Runs for every screen evidence that has a file, whether or not the path changed.
        EvidBean.saveVideoFileInfo(evidBean);
    }

    private static boolean moveFile(File source, File target) {
        File parent = target.getParentFile();
        // The target folder is created first; the move fails if it cannot be.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // An existing target is removed first so that neither the rename nor the copy lands on an
        // old file.
        if (target.exists() && !target.delete()) {
            return false;
        }
        // When rename fails, e.g. across storage volumes, the bytes are copied and the source is
        // deleted afterwards.
        if (source.renameTo(target)) {
            return true;
        }
        try (InputStream in = new java.io.FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            Logger.w("move file failed", source, target, e);
            //noinspection ResultOfMethodCallIgnored
            target.delete();
            return false;
        }
        // After a good copy, the result reflects only whether the source could be deleted; the
        // target remains either way.
        return source.delete();
    }

    // ------------------------------------------------------------------ viewers and content

    /** Opens the file in a viewer app chosen by the user. */
    public static void openFile(Activity activity, File file) {
        FileOpener.open(activity, file);
    }

    /**
     * A file path for picked content: the file itself for a file URI, the media store's path
     * when it still has one, else a copy of the content in the temp folder. Null when the
     * content cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI without a scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // The media store's DATA column is used only when the app can read that file; otherwise
        // the content is copied.
        String dataPath = queryDataColumn(context, uri);
        if (dataPath != null && new File(dataPath).canRead()) {
            return dataPath;
        }
        return copyToTemp(context, uri);
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri) {
        // Any provider error, such as an unknown column, is logged and treated as having no path.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            Logger.d("no data column for", uri, e.getMessage());
        }
        return null;
    }

    private static String copyToTemp(Context context, Uri uri) {
        String name = displayName(context, uri);
        // A second pick with the same display name overwrites the earlier copy in the temp folder.
        File target = new File(getTempDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            // A provider that gives no stream yields null.
            if (in == null) {
                return null;
            }
            copy(in, out);
            return target.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Logger.w("copy content failed", uri, e);
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (!TextUtils.isEmpty(name)) {
                    // Keeps only the last part of a display name that contains slashes, so the
                    // copy is named by that part alone.
                    return new File(name).getName();
                }
            }
        } catch (Exception ignored) {
            // fall back below
        }
        String last = uri.getLastPathSegment();
        // Fallback name: a timestamp plus the last segment's extension, e.g. a segment photo.jpg
        // gives content_<millis>.jpg, and a segment without a dot gives no extension.
        return "content_" + System.currentTimeMillis() + (last != null && last.contains(".")
                ? last.substring(last.lastIndexOf('.')) : "");
    }

    /**
     * The file name of picked content: the last path part for a file URI, the provider's display
     * name for a content URI. Null when the URI has none.
     */
    public static String getFileName(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // With no context, any URI gives its last path segment, even a content URI.
            return uri.getLastPathSegment();
        }
        return displayName(context, uri);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // An 8 KiB buffer; the stream is flushed at the end, and closing it is left to the caller.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    // ------------------------------------------------------------------ server files

    /**
     * The address of a server file: a URL or local path as it is, a file id through the
     * server's image endpoint.
     */
    private static String getFileUrl(String fileIdOrUrl) {
        // E.g. id abc becomes the base URL followed by api/common/file/getImage.do?fileId=abc,
        // with the id URL-encoded; anything containing :// or starting with /, as well as null or
        // empty, passes unchanged.
        if (TextUtils.isEmpty(fileIdOrUrl) || fileIdOrUrl.contains("://") || fileIdOrUrl.startsWith("/")) {
            return fileIdOrUrl;
        }
        return HttpClient.getBaseUrl() + "api/common/file/getImage.do?fileId=" + Uri.encode(fileIdOrUrl);
    }

    /** Shows a server picture given by file id (or URL). */
    public static void loadImage(Activity activity, ImageView imageView, String fileId) {
        ImageLoader.load(activity, imageView, getFileUrl(fileId));
    }

    /** Uploads the file; the observer gets the new file id. */
    public static void upload(File file, ResponseObserver<String> observer) {
        HttpClient.create(ApiService.class)
                .uploadFile(HttpClient.filePart("file", file))
                .map(FileUtils::fileIdOf)
                .compose(HttpClient.applySchedulers())
                .subscribe(observer);
    }

    private static String fileIdOf(JsonObject data) {
        JsonElement id = data == null ? null : data.get("fileId");
        // A missing reply, a missing field or JSON null all give an empty string rather than null.
        return id == null || id.isJsonNull() ? "" : id.getAsString();
    }
}
