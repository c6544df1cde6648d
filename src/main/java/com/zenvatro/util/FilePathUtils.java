/*
 * Reads and writes the pictures of the OCR camera: getFile decides where a picture lives and
 * creates its folder, and the save methods write raw JPEG bytes, bitmaps or a preview frame there.
 * Each save method reports success as a boolean and logs an IOException instead of throwing it, so
 * callers only check the result.
 */
package com.zenvatro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.telrevex.pro.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import helper.util.FileUtils;

/**
 * Files of the OCR camera: where its pictures go and how camera data is written as JPEG.
 */
public final class FilePathUtils {

    private static final String TAG = "FilePathUtils";
    /** saveBitmapLimitSize lowers the quality until the picture fits in this many bytes. */
    private static final int MAX_PICTURE_BYTES = 1024 * 1024;
    /**
     * Floor for saveBitmapLimitSize: a picture still above the byte limit at this quality is
     * written anyway.
     */
    private static final int MIN_QUALITY = 30;

    private FilePathUtils() {
    }

    /** A file path for a picked picture, see {@link FileUtils#getPath(Context, Uri)}. */
    public static String getImagePath(Activity activity, Uri uri) {
        return FileUtils.getPath(activity, uri);
    }

    /**
     * The file at the given path, or, without one, the named file in the app's "ocr" folder.
     * The parent folder is created.
     */
    public static File getFile(Context context, String path, String defaultName) {
        File file;
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
        } else {
            // getExternalFilesDir returns null when shared storage is not available; internal
            // files are the fallback, so a file is always returned.
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            file = new File(new File(base, "ocr"), defaultName);
        }
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder can't be made, the later write fails
        // with an IOException and the save method returns false.
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        return file;
    }

    /** Writes the camera's JPEG bytes to the path as they are. */
    public static boolean savePicture(byte[] data, String path) {
        if (data == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "save picture failed: " + path, e);
            return false;
        }
    }

    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Returns compress's own result, so an encoder failure also gives false.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.w(TAG, "save bitmap failed: " + file, e);
            return false;
        }
    }

    /**
     * Writes the bitmap as JPEG, starting at the given quality and lowering it in steps of 10
     * (not below 30) until the picture is at most 1 MB.
     */
    public static boolean saveBitmapLimitSize(File file, Bitmap bitmap, int quality) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Encodes in memory so the file is written only once, at the final quality.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int q = quality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, buffer);
        // Example: quality 90 giving 1.6 MB tries 80, 70 and so on, stopping at the first size at
        // or under 1 MB or at 30. A starting quality at or below 30 is never lowered, and 35 goes
        // straight to 30 through Math.max.
        while (buffer.size() > MAX_PICTURE_BYTES && q > MIN_QUALITY) {
            q = Math.max(MIN_QUALITY, q - 10);
            buffer.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, buffer);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            buffer.writeTo(out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "save bitmap failed: " + file, e);
            return false;
        }
    }

    /**
     * Writes one NV21 camera preview frame as JPEG, cut to the rectangle when one is given. The
     * frame goes to the file given, or to "ocr_preview.jpg" in the app's cache; onSaved runs
     * after a successful write.
     */
    public static boolean savePreviewDataToImage(byte[] nv21, int width, int height, Rect rect,
                                                 File target, Runnable onSaved) {
        if (nv21 == null || width <= 0 || height <= 0) {
            return false;
        }
        // The caller's rectangle is copied, since intersect changes the Rect it is called on.
        // Clipping keeps the crop inside the frame: (-10, 50, 400, 300) on a 640x480 frame becomes
        // (0, 50, 400, 300), and a rectangle with no overlap falls back to the whole frame.
        Rect area = rect != null ? new Rect(rect) : new Rect(0, 0, width, height);
        if (!area.intersect(0, 0, width, height)) {
            area.set(0, 0, width, height);
        }
        // Without a target, every call overwrites the same cache file.
        File file = target != null ? target : new File(App.getInstance().getCacheDir(), "ocr_preview.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Null strides let YuvImage derive the NV21 row strides from the width; the JPEG
            // quality is fixed at 90.
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            if (!image.compressToJpeg(area, 90, out)) {
                return false;
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "save preview frame failed", e);
            return false;
        }
        // onSaved runs on the calling thread only after the stream is closed, so the file is
        // complete when it runs; every failure skips it.
        if (onSaved != null) {
            onSaved.run();
        }
        return true;
    }
}
