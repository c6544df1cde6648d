/*
 * Stateless camera helpers. getRatio turns a rate mode into a long-over-short target ratio, and
 * chooseOptimalSize picks a camera size for that ratio. setFocusRegion maps a screen tap into the
 * sensor's active array for auto focus and exposure regions. The remaining methods read screen
 * brightness, close camera objects and write rotated JPEGs. There is no shared state, so calls can
 * come in any order.
 */
package h.b.n;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera helpers: picture shapes ("rates"), size choice, touch focus, pinch distance, screen
 * brightness, closing camera objects and writing rotated pictures.
 * <p>
 * Rate modes: 1 is 4:3, 2 is 1:1, 3 is the shape of the screen. A ratio is the long side over
 * the short side, as camera sizes are given in landscape.
 */
public final class RateUtil {

    private static final String TAG = "RateUtil";
    /** Ratios this close count as the same shape. */
    private static final float RATIO_TOLERANCE = 0.05f;
    /** Side of the focus area as a part of the sensor's shorter side. */
    private static final float FOCUS_AREA = 0.15f;

    private RateUtil() {
    }

    // ------------------------------------------------------------------ shapes and sizes

    public static float getRatio(int rateMode, Resources resources) {
        // Mode 1 gives 1.333 and mode 2 gives 1. Mode 3 and any unknown mode use the screen's
        // shape.
        switch (rateMode) {
            case 1:
                return 4f / 3f;
            case 2:
                return 1f;
            case 3:
            default:
                DisplayMetrics metrics = resources.getDisplayMetrics();
                int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
                int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
                // Example: a 1080x2340 screen gives 2340 / 1080 ≈ 2.167, whatever the orientation.
                // A zero short side falls back to 16/9.
                return shortSide == 0 ? 16f / 9f : (float) longSide / shortSide;
        }
    }

    /**
     * The largest size of the given shape; when no size has that shape, the largest of those
     * closest to it.
     */
    public static Size chooseOptimalSize(float ratio, Size[] sizes) {
        Size best = null;
        float bestDiff = Float.MAX_VALUE;
        // sizes must not be empty: with no entries the loop is skipped and sizes[0] throws.
        for (Size size : sizes) {
            int longSide = Math.max(size.getWidth(), size.getHeight());
            int shortSide = Math.min(size.getWidth(), size.getHeight());
            if (shortSide == 0) {
                continue;
            }
            // Example: with ratio 1.333, 1920x1080 differs by 0.444 and 1600x1200 differs by 0.
            float diff = Math.abs((float) longSide / shortSide - ratio);
            boolean sameShape = diff <= RATIO_TOLERANCE;
            boolean bestSameShape = bestDiff <= RATIO_TOLERANCE;
            // A size replaces best when nothing is chosen yet, or when it matches the shape and
            // best does not. Otherwise, within the same class, a matching size must be larger, and
            // a non-matching one must be closer to the ratio or equally close and larger.
            if (best == null
                    || (sameShape && !bestSameShape)
                    || (sameShape == bestSameShape && (sameShape ? area(size) > area(best)
                    : diff < bestDiff || (diff == bestDiff && area(size) > area(best))))) {
                best = size;
                bestDiff = diff;
            }
        }
        // Reached only when every size has a zero side; sizes[0] is then returned as is.
        return best != null ? best : sizes[0];
    }

    private static long area(Size size) {
        // Widened to long before multiplying, so large sensor sizes cannot overflow int.
        return (long) size.getWidth() * size.getHeight();
    }

    // ------------------------------------------------------------------ touch

    /** Distance between the first two fingers. */
    public static double getFingerSpacing(MotionEvent event) {
        // With fewer than two pointers there is no spacing; 0 lets callers skip the event.
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Points auto focus and exposure at a tap on the full-screen preview. The tap (screen
     * pixels) is turned to the sensor's orientation, and mirrored for the front camera.
     */
    public static void setFocusRegion(CaptureRequest.Builder builder, CameraCharacteristics characteristics,
                                      float x, float y, boolean facingFront) {
        Rect active = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (builder == null || active == null) {
            return;
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The tap is normalised against the full screen, so the mapping assumes the preview fills
        // it. Math.max(1, …) guards against a zero-sized display, and clamp01 keeps taps outside
        // it on the edge.
        float nx = clamp01(x / Math.max(1, metrics.widthPixels));
        float ny = clamp01(y / Math.max(1, metrics.heightPixels));
        if (facingFront) {
            // The front camera image is mirrored, so the horizontal position flips before
            // rotation.
            nx = 1f - nx;
        }
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        float sx;
        float sy;
        // A missing orientation is treated as 90. Example for 90: a tap at the top right of a
        // portrait screen (nx 1, ny 0) gives sx 0 and sy 0, the sensor's top-left corner.
        switch (orientation == null ? 90 : orientation) {
            case 0:
                sx = nx;
                sy = ny;
                break;
            case 180:
                sx = 1f - nx;
                sy = 1f - ny;
                break;
            case 270:
                sx = 1f - ny;
                sy = nx;
                break;
            case 90:
            default:
                sx = ny;
                sy = 1f - nx;
                break;
        }
        // Example: a 4000x3000 active array gives half = 3000 * 0.15 / 2 = 225, a 450x450 square.
        int half = (int) (Math.min(active.width(), active.height()) * FOCUS_AREA / 2);
        int cx = active.left + (int) (sx * active.width());
        int cy = active.top + (int) (sy * active.height());
        // Clipped to the active array, so a tap near an edge gives a smaller rectangle rather than
        // one partly outside the sensor.
        Rect area = new Rect(
                Math.max(active.left, cx - half), Math.max(active.top, cy - half),
                Math.min(active.right, cx + half), Math.min(active.bottom, cy + half));
        MeteringRectangle[] regions = {new MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX - 1)};
        Integer afRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        // AF regions are set only when the device supports at least one. Continuous-picture AF is
        // switched on with them, so the camera keeps focusing on the region.
        if (afRegions != null && afRegions > 0) {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
        Integer aeRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        if (aeRegions != null && aeRegions > 0) {
            // AE regions are checked separately, since a device may support regions for only one
            // of AF and AE.
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions);
        }
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    // ------------------------------------------------------------------ screen

    /** The activity's screen brightness, 0 to 255 (the system setting while the window has none). */
    public static int getScreenBrightness(Activity activity) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // A negative value means the window follows the system setting. Example: 0.5 gives
        // Math.round(127.5) = 128.
        if (attributes.screenBrightness >= 0) {
            return Math.round(attributes.screenBrightness * 255);
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // 128, the middle of the range, is returned when the setting cannot be read.
            return 128;
        }
    }

    // ------------------------------------------------------------------ objects and files

    /** Closes a camera object (device, session, image reader); always returns null to clear the field. */
    public static <T extends AutoCloseable> T close(T closeable) {
        // Generic so that callers can write field = close(field) and clear the field in the same
        // statement; close failures are only logged.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w(TAG, "close failed", e);
            }
        }
        return null;
    }

    /** Writes the JPEG turned by the given degrees (as is when 0). */
    public static boolean saveImage(byte[] jpeg, int rotation, File file) {
        if (jpeg == null || file == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A rotation of 0, 360 or -360 writes the original bytes unchanged, EXIF included.
            if (rotation % 360 == 0) {
                out.write(jpeg);
                return true;
            }
            Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // Bytes that cannot be decoded are still written as they are, and the call reports
            // success.
            if (source == null) {
                out.write(jpeg);
                return true;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // filter=true smooths the resampling; a rotation that is not a multiple of 90 also
            // grows the bitmap to fit.
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // The JPEG is encoded again at quality 95, and Bitmap.compress writes no EXIF from the
            // source.
            boolean ok = rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // createBitmap can return the source itself, so rotated is recycled only when it is a
            // separate bitmap.
            if (rotated != source) {
                rotated.recycle();
            }
            source.recycle();
            return ok;
        } catch (IOException e) {
            Log.w(TAG, "save image failed: " + file, e);
            return false;
        }
    }
}
