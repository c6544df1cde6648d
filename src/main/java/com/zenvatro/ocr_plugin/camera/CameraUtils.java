/*
 * Static helpers for a camera2 capture screen. They pick an output size whose long-to-short side
 * ratio is near a target, fill a capture request's 3A controls from the camera's reported
 * capabilities, and turn a display rotation into a JPEG orientation. Smaller helpers close
 * resources, read the screen brightness setting, measure the distance between two pointers and
 * show an error dialog. The helpers share no mutable state and work only on their arguments. The
 * size choosers treat every size as long side over short side, so a candidate's orientation does
 * not affect the match.
 */
package com.zenvatro.ocr_plugin.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;

import com.zenvatro.util.OcrLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class CameraUtils {

    private static final double RATIO_16_9_VALUE = 16d / 9d;

    private static final double RATIO_4_3_VALUE = 4d / 3d;

    /**
     * Reports whether the size is closer to 4:3 than to 16:9, and a tie counts as 4:3. For
     * example, 1920x1080 gives 1.777, which is 0.444 away from 4:3 and 0 away from 16:9, so the
     * result is false. 640x480 gives exactly 1.333, so the result is true.
     */
    static boolean aspectRatio(int w, int h) {
        double value = 1d * Math.max(w, h) / Math.min(w, h);
        double sub43 = Math.abs(value - RATIO_4_3_VALUE);
        double sub169 = Math.abs(value - RATIO_16_9_VALUE);

        return sub43 <= sub169;
    }

    /**
     * Returns true only when the camera lists target in the int array under key. A null
     * characteristics object or an absent key gives false, never an exception.
     */
    static boolean contains(CameraCharacteristics characteristics, CameraCharacteristics.Key<int[]> key, int target) {
        if (characteristics == null) {
            return false;
        }
        int[] ints = characteristics.get(key);
        if (ints == null) {
            return false;
        }
        for (int anInt : ints) {
            if (anInt == target) return true;
        }
        return false;
    }

    /**
     * Closes the resource and only logs a failure from close. It always returns null, so a caller
     * can close a field and clear it in one assignment, as in x = close(x).
     */
    public static <T extends AutoCloseable> T close(T t) {
        if (t != null) {
            try {
                t.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * deviceOrientation is a Surface.ROTATION_* constant, not degrees, and getRotation converts
     * it. A missing sensor orientation or lens facing is treated as 0. Example: a sensor at 90
     * with Surface.ROTATION_90 gives (90+90+360)%360 = 180 on a back camera, and (90-90+360)%360 =
     * 90 on a front camera.
     */
    static int sensorToDeviceRotation(CameraCharacteristics c, int deviceOrientation) {
        Integer integer = c.get(CameraCharacteristics.SENSOR_ORIENTATION);

        int sensorOrientation = integer == null ? 0 : integer;

        // Get device orientation in degrees

        int rotation = getRotation(deviceOrientation);

        // Reverse device orientation for front-facing cameras
        Integer integer1 = c.get(CameraCharacteristics.LENS_FACING);

        int lensFacing = integer1 == null ? 0 : integer1;
        if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT)
            rotation = -rotation;

        // Calculate desired JPEG orientation relative to camera orientation to make
        // the image upright relative to the device orientation
        return (sensorOrientation + rotation + 360) % 360;
    }

    /**
     * Maps a rotation given in degrees to the matching ExifInterface orientation tag. Any value
     * other than 90, 180 or 270 maps to ORIENTATION_NORMAL.
     */
    private static int getDeviceRotation(int deviceOrientation) {
        switch (deviceOrientation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Shows a single message with an OK button, and pressing OK finishes the hosting activity. The
     * message comes from buildErrorDialog, which writes the field before show; otherwise the
     * default text appears.
     */
    public static class ErrorDialog extends DialogFragment {

        private String mErrorMessage = "Unknown error occurred!";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(mErrorMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    })
                    .create();
        }
    }

    /**
     * Reads the system-wide SCREEN_BRIGHTNESS setting. It returns -1 both for a null context and
     * when the setting is not found, so callers must treat -1 as "unknown".
     */
    static int getActivityBrightness(Context context) {
        if (context == null) {
            return -1;
        }

        int curBrightnessValue = -1;

        try {
            curBrightnessValue =
                    Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return curBrightnessValue;
    }

    /**
     * Builds one metering region of at most 600 by 600 around the given point, weighted with
     * METERING_WEIGHT_MAX. Each edge is clamped separately, so near a border the box shrinks
     * instead of shifting inward.
     */
    private static MeteringRectangle[] regionsForNormalizedCoord(int x, int y, Rect viewPort) {
        Rect activeRegion = new Rect(y - 300, x - 300, y + 300, x + 300);
        // Clamp rectangle coordinates between the viewport coordinates
        activeRegion.left = clamp(activeRegion.left, viewPort.left, viewPort.right);
        activeRegion.top = clamp(activeRegion.top, viewPort.top, viewPort.bottom);
        activeRegion.right = clamp(activeRegion.right, viewPort.left, viewPort.right);
        activeRegion.bottom = clamp(activeRegion.bottom, viewPort.top, viewPort.bottom);
        MeteringRectangle[] meteringRegions = {
                new MeteringRectangle(activeRegion, MeteringRectangle.METERING_WEIGHT_MAX)
        };
        return meteringRegions;
    }

    /**
     * Checks max first, then raises the value to min. For example, clamp(-50, 0, 4000) gives 0,
     * and clamp(4100, 0, 4000) gives 4000.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        return Math.max(x, min);
    }

    static boolean setup3AControlsLocked(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
        // Enable auto-magical 3A run by camera device
        builder.set(CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO);

        // The camera2 API reports a minimum focus distance of 0 for fixed-focus lenses, so a null
        // or zero value means there is no autofocus to configure.
        Float minFocusDist =
                characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        boolean afSupported = minFocusDist != null && minFocusDist != 0;
        if (afSupported) {
            // If there is a "continuous picture" mode available, use it, otherwise default to AUTO.
            if (contains(characteristics, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                builder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            } else {
                builder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
            }
        }

        // Turn off auto-exposure
        builder.set(CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_OFF);

        // If there is an auto-magical white balance control mode available, use it.
        if (contains(characteristics, CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES,
                CaptureRequest.CONTROL_AWB_MODE_AUTO)) {
            // Allow AWB to run auto-magically if this device supports this
            builder.set(CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_AUTO);
        }

        // The caller can use this result to decide whether autofocus triggers make sense for this
        // camera.
        return afSupported;
    }

    /**
     * Sets the message before show(), because onCreateDialog reads mErrorMessage when the dialog
     * is created. The fragment is added under the tag "dialog".
     */
    static void buildErrorDialog(FragmentManager fragment, String message) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mErrorMessage = message;
        dialog.show(fragment, "dialog");
    }

    /**
     * Among the sizes whose ratio lies within 0.2 of the target, it keeps the first one and
     * replaces it only with a size that is strictly larger in both width and height. A size larger
     * in just one dimension therefore never wins, and the result can depend on array order. With
     * no match it returns the first supported size, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    static Size findFitSize(final float ratio, Size[] supportedSizes) {
        if (supportedSizes == null) {
            throw new IllegalStateException("not found size for jpg");
        }
        Size result = null;
        for (Size supportedSize : supportedSizes) {
            boolean isTargetPreviewRatio = aspectRatio(supportedSize.getWidth(), supportedSize.getHeight(), ratio);
            if (isTargetPreviewRatio) {
                if (result == null) {
                    result = supportedSize;
                } else if (result.getWidth() < supportedSize.getWidth() && result.getHeight() < supportedSize.getHeight()) {
                    result = supportedSize;
                }
            }
        }
        if (result == null) {
            result = supportedSizes[0];
        }
        return result;
    }

    /**
     * Uses a fixed tolerance of 0.2 on the long/short ratio. For example, 1280x800 gives 1.6,
     * which is 0.177 from a target of 1.777, so it counts as a match.
     */
    static boolean aspectRatio(int x, int y, float tgt) {
        double value = 1d * Math.max(x, y) / Math.min(x, y);
        return Math.abs(value - tgt) <= 0.2;
    }

    /**
     * Returns the size with the closest ratio that also fits inside limitSize and is no smaller
     * than minSize. Both bounds are inclusive, and a null bound is ignored. If no size passes the
     * bounds, it falls back to the closest-ratio size whatever its dimensions are.
     */
    static Size findSize(float ratio, Size[] supportedSizes, Size limitSize, Size minSize, Size defaultSize) {
        if (supportedSizes == null || supportedSizes.length == 0) {
            throw new IllegalStateException("not found size for jpg");
        }
        // The sort works on a copy, so the caller's array keeps its order.
        List<Size> sizes = new ArrayList<>(Arrays.asList(supportedSizes));

        // Collections.sort is stable, so sizes with equal ratio distance keep their original
        // relative order.
        Collections.sort(sizes, (o1, o2) ->
                Double.compare(
                        Math.abs(1d * Math.max(o1.getWidth(), o1.getHeight())
                                / Math.min(o1.getWidth(), o1.getHeight()) - ratio),
                        Math.abs(1d * Math.max(o2.getWidth(), o2.getHeight())
                                / Math.min(o2.getWidth(), o2.getHeight()) - ratio)
                ));

        for (int i = 0; i < sizes.size(); i++) {
            Size size = sizes.get(i);
            // 如果 currentSize > limitSize 或 currentSize < minSize,
            // 则这个currentSize不予考虑
            if (limitSize != null) {
                int width = limitSize.getWidth();
                int height = limitSize.getHeight();
                if (width < size.getWidth() || height < size.getHeight()) {
                    continue;
                }
            }
            if (minSize != null) {
                int width = minSize.getWidth();
                int height = minSize.getHeight();
                if (width > size.getWidth() || height > size.getHeight()) {
                    continue;
                }
            }
            double r = 1d * Math.max(size.getWidth(), size.getHeight()) / Math.min(size.getWidth(), size.getHeight());

            OcrLogger.d("use1 size", i, size, ratio, r, Math.abs(r - ratio), sizes.size(), sizes.get(sizes.size() - 1), sizes);
            return size;
        }
        Size size = sizes.get(0);
        double r = 1d * Math.max(size.getWidth(), size.getHeight()) / Math.min(size.getWidth(), size.getHeight());
        OcrLogger.d("use size", sizes.get(0), ratio, r, Math.abs(r - ratio), sizes.size(), sizes.get(sizes.size() - 1), sizes);
        return sizes.get(0);
    }

    /**
     * Returns a size inside the bounds, chosen in this order: a size exactly equal to defaultSize;
     * otherwise the largest ratio match within 0.2; otherwise the closest-ratio size left after
     * filtering; otherwise the first supported size. defaultSize only matches if it survives the
     * bounds filter.
     */
    static Size findLimitSize(float ratio, Size[] supportedSizes, Size limitSize, Size minSize, Size defaultSize) {
        if (supportedSizes == null) {
            throw new IllegalStateException("not found size for jpg");
        }
        List<Size> sizes = new ArrayList<>(Arrays.asList(supportedSizes));

        Collections.sort(sizes, (o1, o2) ->
                Double.compare(
                        Math.abs(1d * Math.max(o1.getWidth(), o1.getHeight())
                                / Math.min(o1.getWidth(), o1.getHeight()) - ratio),
                        Math.abs(1d * Math.max(o2.getWidth(), o2.getHeight())
                                / Math.min(o2.getWidth(), o2.getHeight()) - ratio)
                ));

        if (limitSize != null || minSize != null) {
            boolean hasLimit = limitSize != null;
            boolean hasMin = minSize != null;
            // Iterates from the end so that remove(i) does not shift the indices still to be
            // visited.
            for (int i = sizes.size() - 1; i >= 0; i--) {
                Size size = sizes.get(i);
                // 如果 currentSize > limitSize 或 currentSize < minSize,
                // 则这个currentSize不予考虑

                if (hasLimit && (size.getWidth() > limitSize.getWidth() || size.getHeight() > limitSize.getHeight())) {
                    sizes.remove(i);
                } else if (hasMin && (size.getWidth() < minSize.getWidth() || size.getHeight() < minSize.getHeight())) {
                    sizes.remove(i);
                }
            }
        }

        Size limitSizeTest = null;
        // The list is sorted by ratio distance, so the first ratio match found is also the closest
        // one. Later matches replace it only when they are strictly larger in both width and
        // height.
        for (int i = 0; i < sizes.size(); i++) {
            Size size = sizes.get(i);

            if (defaultSize != null) {
                int w = size.getWidth();
                int h = size.getHeight();
                int width = defaultSize.getWidth();
                int height = defaultSize.getHeight();
                if (h == height && w == width) {
                    limitSizeTest = size;
                    // An exact defaultSize match ends the search at once, even if a larger ratio
                    // match was found earlier.
                    break;
                }
            }
            if (limitSizeTest == null) {
                if (aspectRatio(size.getWidth(), size.getHeight(), ratio)) {
                    limitSizeTest = size;
                }
            } else {
                if (limitSizeTest.getWidth() < size.getWidth() && limitSizeTest.getHeight() < size.getHeight()) {
                    if (aspectRatio(size.getWidth(), size.getHeight(), ratio)) {
                        limitSizeTest = size;
                    }
                }
            }
        }
        if (limitSizeTest != null) {
            return limitSizeTest;
        }
        if (sizes.size() > 0)
            return sizes.get(0);
        else
            return supportedSizes[0];
    }

    /**
     * Returns the straight-line distance between pointer 0 and pointer 1, so the event must carry
     * at least two pointers. For example, pointers at (0,0) and (30,40) give 50.
     */
    static double distance(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        float offsetX = x - x1;
        float offsetY = y - y1;
        return Math.sqrt(offsetX * offsetX + offsetY * offsetY);
    }

    /**
     * Converts a Surface.ROTATION_* constant to degrees, and any other value gives 0.
     */
    private static int getRotation(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Mode 1 gives 1.333 (4:3) and mode 2 gives a square 1. Any other mode uses the display's
     * height over width, so a 1080x2340 portrait screen gives 2340/1080 = 2.1667.
     */
    static float getRatio(int ratioMode, Resources resources) {
        if (ratioMode == 1) {
            return 1.333F;
        }
        if (ratioMode == 2) {
            return 1;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float ratio = displayMetrics.heightPixels * 1f / displayMetrics.widthPixels;
        return ratio;
    }

    static void focusOnTouch(CaptureRequest.Builder builder, CameraCharacteristics characteristics, float x, float y, boolean autoFocus) {
    }
}
