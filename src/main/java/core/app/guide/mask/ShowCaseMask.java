/*
 * Fills its whole area with the dim colour and erases a rounded rectangle over the target, so the
 * target shows through the hole. Each setHole call moves the hole and redraws.
 */
package core.app.guide.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 功能引导的半透明遮罩，目标区域挖空（圆角矩形）
 */
public class ShowCaseMask extends View {

    private static final int MASK_COLOR = 0xB3000000;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private final float radius;
    private final float padding;

    public ShowCaseMask(Context context) {
        super(context);
        // A software layer makes the CLEAR paint erase this view's own pixels to transparent,
        // rather than painting over what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float density = context.getResources().getDisplayMetrics().density;
        radius = 8 * density;
        padding = 4 * density;
    }

    /**
     * 挖空的区域（相对于遮罩自身的坐标）
     */
    public void setHole(Rect rect) {
        if (rect == null) {
            hole.setEmpty();
        } else {
            // The hole grows by padding on each side: at density 3 the padding is 12 px, so a
            // target spanning 100 to 200 becomes 88 to 212.
            hole.set(rect.left - padding, rect.top - padding, rect.right + padding, rect.bottom + padding);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MASK_COLOR);
        if (!hole.isEmpty()) {
            canvas.drawRoundRect(hole, radius, radius, clearPaint);
        }
    }
}
