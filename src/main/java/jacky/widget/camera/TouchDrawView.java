/*
 * Draws a white ring where the last tap landed and shrinks it from radius 100 to 85 to 70,
 * redrawing every 150 ms, then clears it after 800 ms. The outer view uses isInTouchArea to treat
 * a second tap inside the ring as a double click.
 */
package jacky.widget.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TouchDrawView extends View {
    public int touchX;
    public int touchY;
    public int radius;
    public Paint paint;

    public TouchDrawView(Context context) {
        super(context);
        initPaint(context);
    }

    public TouchDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public TouchDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private Paint createPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(175);
        paint.setColor(Color.WHITE);
        return paint;
    }

    private void initPaint(Context context) {
        paint = createPaint();
    }

    public void showTouchAt(float touchX, float touchY) {
        this.radius = 100;
        this.touchX = (int) touchX;
        this.touchY = (int) touchY;
        // Redraws only a square 120 px out from the touch, which covers the radius-100 ring plus
        // its 6 px stroke.
        this.invalidate(this.touchX - 120, this.touchY - 120, this.touchX + 120, this.touchY + 120);
    }

    /**
     * Uses a square test, not a circle: both offsets must be under the radius. This holds only
     * until onDraw sets radius to 0 after drawing the 70 ring.
     */
    public boolean isInTouchArea(float touchX, float touchY) {
        if (radius < 70) return false;
        return Math.abs(touchX - this.touchX) < radius &&
                Math.abs(touchY - this.touchY) < radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each onDraw draws the ring once and steps radius down, and a radius of 0 draws nothing.
        // The final 800 ms redraw therefore erases the ring.
        if (radius == 0) return;
        canvas.drawCircle(touchX, touchY, radius, paint);

        if (radius == 100) {
            radius = 85;
            postInvalidateDelayed(150);
        } else if (radius == 85) {
            radius = 70;
            postInvalidateDelayed(150);
        } else if (radius == 70) {
            radius = 0;
            postInvalidateDelayed(800);
        }
    }
}
