/*
 * Reads a photo's position and capture time with ExifInterface, falling back to zeros and the
 * file's modification time, and logging instead of failing when the EXIF cannot be read or parsed.
 */
package helper.util;

import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads where and when a photo was taken from its EXIF data.
 */
public final class ExifUtil {

    private ExifUtil() {
    }

    /**
     * {latitude, longitude, time taken (epoch ms)} of the photo. Missing position gives 0, 0;
     * a missing time gives the file's last change.
     */
    public static double[] readLatLonTime(String path) {
        double[] result = new double[3];
        File file = new File(path);
        // Set before EXIF is read so that any failure below still leaves a time; a missing file
        // gives 0 here.
        result[2] = file.lastModified();
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                // The coordinates pass through a float, so they keep only about seven significant
                // digits.
                result[0] = latLong[0];
                result[1] = latLong[1];
            }
            // The original capture time is preferred; the plain date tag is only the fallback.
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (dateTime == null) {
                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (dateTime != null) {
                // EXIF dates carry no zone, so the text is read in the device's default time zone;
                // Locale.US keeps digit parsing independent of the user's locale, and a parse
                // failure keeps the file time.
                Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime);
                if (date != null) {
                    result[2] = date.getTime();
                }
            }
        } catch (IOException | ParseException e) {
            Log.w("ExifUtil", "read exif failed: " + path, e);
        }
        return result;
    }
}
