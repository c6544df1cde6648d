/*
 * A zoomable image view driven by one Matrix. fitToView sets the matrix to a centred fit whenever
 * the picture or the view size changes. Pinch and double tap scale it about a focus point, and a
 * drag translates it. After each change, keepInside pulls the picture back into place before the
 * matrix is applied with setImageMatrix. Zoom is bounded relative to fitScale, so the fitted size
 * is always 1x.
 */
package jacky.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture viewer: the picture fits the view at first; two fingers zoom it (1x to 4x), one
 * finger moves a zoomed picture, and a double tap switches between fitted and 2x.
 */
public class ScaleImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Holds the current scale and translation; currentScale reads it back, so the matrix must stay
     * a uniform scale without rotation.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Scale at which the whole picture fits the view; it is the lower bound of zoom and the base
     * for the MAX_SCALE and double-tap targets.
     */
    private float fitScale = 1f;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX mode is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The distances are how far the finger moved since the last event, in the opposite
                // sense, so they are negated to move the picture with the finger.
                matrix.postTranslate(-dx, -dy);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin absorbs float drift: any zoom above fit returns to fit,
                // otherwise the target is 2x; e.g. fitScale 0.5 at scale 0.5 gives target 1.0 and
                // factor 2.
                float target = currentScale() > fitScale * 1.01f ? fitScale : fitScale * DOUBLE_TAP_SCALE;
                zoomBy(target / currentScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Pans and double taps are ignored while a pinch is in progress, so the picture does not
        // slide as it scales.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        // The super constructor may set a picture before this view's fields exist.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // E.g. a 1080x1920 view and a 2000x1000 picture: min(0.54, 1.92) is 0.54, so the picture
        // becomes 1080x540 and is moved down by 690 to centre it.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // E.g. fitScale 0.5, scale 1.8 and factor 1.5: 2.7 is clamped to 2.0, so the matrix is
        // scaled by 2.0/1.8.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, scale * factor));
        matrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInside();
    }

    /** Keeps the picture covering the view where it is larger, and centred where it is smaller. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // On each axis, a picture no larger than the view is centred, and a larger one is moved
        // only to close a gap at an edge.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
