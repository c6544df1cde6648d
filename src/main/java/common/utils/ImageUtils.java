/*
 * Loads pictures at a bounded size, saves them, and spots HEIF/HEIC files by header. HEIF pictures
 * are converted into a JPEG kept in a per-path temp folder. convertHeif reuses that JPEG once it
 * exists and is non-empty, and heifToJpg falls back to the input path.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zenvatro.util.FilePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import common.util.StorageUtils;
import helper.util.FileUtils;

/**
 * Picture files: picking, loading, saving and turning HEIF photos into JPEG.
 */
public final class ImageUtils {

    private static final String TAG = "ImageUtils";
    /** Longest side a picture is loaded at. */
    private static final int MAX_SIDE = 2048;

    private ImageUtils() {
    }

    /** The file path of the picture returned by a picker. */
    public static String getImagePath(Activity activity, Intent data) {
        // FileUtils.getPath resolves the picker's content URI to a path; no intent gives null.
        return data == null ? null : FileUtils.getPath(activity, data.getData());
    }

    /** Loads the picture scaled down so its longer side is at most 2048 pixels; null when unreadable. */
    public static Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call reads only the size; it leaves outWidth and
        // outHeight non-positive when the file is not a decodable picture.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample until the longer side fits; for 5000x3000, 5000 and then 2500 exceed
        // 2048, so the sample becomes 4 and the picture loads at about 1250x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        return FilePathUtils.saveBitmap(file, bitmap, format, quality);
    }

    /** Whether the file is a HEIF/HEIC picture, by its "ftyp" brand or, failing that, its name. */
    public static boolean isHeif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        byte[] header = new byte[12];
        try (InputStream in = new FileInputStream(path)) {
            // An ISO base media file puts the box type "ftyp" at bytes 4 to 7 and the major brand
            // at bytes 8 to 11; a short read skips to the name check.
            if (in.read(header) == header.length) {
                String box = new String(header, 4, 4, StandardCharsets.US_ASCII);
                String brand = new String(header, 8, 4, StandardCharsets.US_ASCII);
                if ("ftyp".equals(box)) {
                    return brand.startsWith("hei") || brand.startsWith("hev")
                            || "mif1".equals(brand) || "msf1".equals(brand);
                }
                // A file with a readable header that is not ftyp is never judged by its name.
                return false;
            }
        } catch (IOException e) {
            Log.d(TAG, "read header failed: " + path);
        }
        // The name test is used only when the header could not be read in full or the file could
        // not be opened.
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".heic") || lower.endsWith(".heif");
    }

    /**
     * Converts the HEIF picture to JPEG (see {@link #heifToJpg}); the JPEG's path, or "" when
     * the picture cannot be converted.
     */
    public static String convertHeif(Context context, String path) {
        // Finding a non-empty JPEG at the derived path means conversion already happened, so no
        // decode takes place.
        File jpg = jpgFor(path);
        if (jpg.exists() && jpg.length() > 0) {
            return jpg.getAbsolutePath();
        }
        // loadBitmap limits the decode to 2048 pixels on the longer side, so a larger HEIF comes
        // out downscaled in the JPEG.
        Bitmap bitmap = loadBitmap(path);
        if (bitmap == null) {
            return "";
        }
        boolean saved = FilePathUtils.saveBitmap(jpg, bitmap, Bitmap.CompressFormat.JPEG, 90);
        // The bitmap is used only for this save, so its memory is freed right away, whether the
        // save worked or not.
        bitmap.recycle();
        return saved ? jpg.getAbsolutePath() : "";
    }

    /**
     * The JPEG copy of a HEIF picture, kept under the same name in a temp folder of its own for
     * the picture's full path; converted
     * now when it does not exist yet. The original path when it cannot be converted.
     */
    public static String heifToJpg(String path) {
        // A null context is passed here, so this path must not depend on one.
        String jpg = convertHeif(null, path);
        return TextUtils.isEmpty(jpg) ? path : jpg;
    }

    private static File jpgFor(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The extension is stripped only when the dot is not the first character; for ".heic" the
        // whole name is the base, giving ".heic.jpg".
        String base = dot > 0 ? name.substring(0, dot) : name;
        // The hex hash of the absolute path keeps same-named pictures from different folders
        // apart, so /a/IMG.HEIC and /b/IMG.HEIC map to different heif_ folders.
        String tag = Integer.toHexString(new File(path).getAbsolutePath().hashCode());
        File dir = new File(StorageUtils.getTempDir(), "heif_" + tag);
        dir.mkdirs();
        return new File(dir, base + ".jpg");
    }
}
