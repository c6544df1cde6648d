/*
 * Turns two-finger pinches on a camera1 preview into zoom steps. handleZoom remembers the camera
 * and feeds touch events to a ScaleGestureDetector, whose onScale calls applyScale with that
 * event's scale factor. applyScale adds the factor into a fractional zoom level and writes the
 * rounded step to the camera only when the step changes. The fractional level and the camera are
 * shared between calls.
 */
package h.a;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch-to-zoom on a camera1 preview: spreading two fingers zooms in, pinching zooms out.
 */
@SuppressWarnings("deprecation")
public class ZoomGestureDetector {

    private final ScaleGestureDetector detector;
    /**
     * The camera of the most recent handleZoom call; applyScale always acts on it.
     */
    private Camera camera;
    /** The zoom as a fractional step, so slow pinches still add up. */
    private float zoom = -1;

    public ZoomGestureDetector(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Returning true tells the detector the factor was consumed, so the next factor is
                // measured from this event.
                return applyScale(d.getScaleFactor());
            }
        });
    }

    /** Feeds a touch event of the preview; returns whether it was used. */
    public boolean handleZoom(Camera camera, MotionEvent event) {
        if (camera == null) {
            return false;
        }
        // A different camera resets zoom to -1, so the next scale starts from that camera's own
        // current zoom.
        if (camera != this.camera) {
            this.camera = camera;
            zoom = -1;
        }
        return detector.onTouchEvent(event);
    }

    private boolean applyScale(float factor) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return false;
            }
            // Camera zoom steps run from 0 to max.
            int max = parameters.getMaxZoom();
            if (zoom < 0) {
                // Seeded only once per camera. After that the fractional value carries on, so
                // changes below half a step add up.
                zoom = parameters.getZoom();
            }
            // A full doubling of the finger distance moves the zoom by half its range.
            zoom = Math.max(0, Math.min(max, zoom + (factor - 1f) * max / 2f));
            // Example: max 60, zoom 10 and factor 1.1 give 10 + 0.1 * 30 = 13, so step 13. A
            // factor of 1.01 adds only 0.3, which leaves the step at 10.
            int step = Math.round(zoom);
            // Parameters are written only when the rounded step changes, which avoids a
            // setParameters call for every touch move.
            if (step != parameters.getZoom()) {
                parameters.setZoom(step);
                camera.setParameters(parameters);
            }
            return true;
        } catch (RuntimeException e) {
            Log.w("ZoomGestureDetector", "zoom failed", e);
            return false;
        }
    }
}
