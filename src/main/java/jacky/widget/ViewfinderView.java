/*
 * Draws a camera scan frame overlay: setupFinder sizes and centers a rectangle from the display
 * size and the preview frame size. draw then paints green corner brackets, optional full edge
 * lines chosen by lineMode, and a translucent black mask over everything outside the rectangle.
 * setupFinder must run before the first draw, since it creates the paint and fills every finder
 * coordinate that draw and getFinder read. setLineRect changes the edge mode and asks for a
 * redraw. getFinder reports the rectangle as an integer Rect adjusted by the centering offsets.
 */
package jacky.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.support.util.DensityUtils;

/**
 * 自定义扫描框，用代码绘制
 */
public class ViewfinderView extends View {

    /**
     * 框内边线的显示模式，按位组合：1左 2右 4上 8下
     */
    private int lineMode = 0;
    /**
     * Half the gap between screen and frame width (offsetY does the same for height), set in
     * setupFinder and read only by getFinder; a 1080 screen and a 720 frame give 180.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * 预览框到屏幕上下边的距离
     */
    private float cornerInset = 0;
    /**
     * 矩形四角线的厚度
     */
    private int cornerThickness = 12;

    /**
     * 矩形四角线的长度
     */
    private int cornerLength = 60;

    public boolean isOpen = false;

    public boolean isLocked = false;
    public boolean isPaused = false;
    public boolean isReversed = false;
    public boolean isSilent = false;
    private Paint paint;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen center in pixels, truncated by integer division; the finder rectangle is centered on
     * this point in screen coordinates, not on the view's own bounds.
     */
    private int centerX;
    private int centerY;
    //框左边坐标
    private float finderLeft;
    //框右边坐标
    private float finderRight;
    //框上边坐标
    private float finderTop;
    //框下边坐标
    private float finderBottom;
    //预览宽度
    private int frameWidth;
    //预览高度
    private int frameHeight;
    /**
     * Kept from the constructor so setupFinder can reach the window manager service.
     */
    private Context context;

    public ViewfinderView(Context context) {
        super(context);
        this.context = context;
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Computes the finder rectangle, corner length and stroke from the display size and the
     * preview size width x height; it does not invalidate, so a redraw must be requested
     * separately after calling it again.
     */
    public void setupFinder(int width, int height, Handler handler) {
        frameWidth = width;
        frameHeight = height;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        //显示屏分辩率
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        //确定预览边角线框大小
        float finderOffset = cornerInset = DensityUtils.dp2px(context, 30f);
        //居中处理
        offsetX = (float) ((screenWidth - frameWidth) / 2.0);
        // Either offset is negative when the frame is larger than the screen in that direction.
        offsetY = (float) ((screenHeight - frameHeight) / 2.0);

        //确定中心位置
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        //确定预览框大小，1.58是缩放系数
        float w1 = screenHeight - finderOffset * 2;
        // Width is derived from height so the rectangle keeps a 1.58:1 ratio, starting from the
        // screen height minus the inset at top and bottom.
        float w2 = w1 * 1.58f;
        // factor drops by one per pass and each scale multiplies the already scaled sizes, so the
        // shrink compounds: with height 1920, inset 90 and frame width 1080, w1 = 1740 and w2 =
        // 2749.2, then 0.9, 0.8, 0.7 and 0.6 bring w2 to about 831.4 and w1 to about 526.2, where
        // the loop stops. Both sides scale together, so the ratio holds; at factor 0 the scale is
        // 0 and both become zero.
        float factor = 10;
        //框宽于实际预览宽度时，按0.9、0.8、0.7……逐步缩小
        while (w2 > frameWidth) {
            factor--;
            float scale = factor / 10;
            w2 = w2 * scale;
            w1 = w1 * scale;
        }
        // Edges are placed symmetrically around the screen center, so the rectangle is w2 wide and
        // w1 tall.
        finderLeft = (float) (centerX - (w2 / 2.0));
        finderRight = (float) (centerX + (w2 / 2.0));
        finderTop = (float) (centerY - (w1 / 2.0));
        finderBottom = (float) (centerY + (w1 / 2.0));

        int w = display.getWidth();
        int h = display.getHeight();
        //确定cornerLength
        double previewWidth;
        double previewHeight;
        // Cross-multiplied comparison of aspect ratios: a frame ratio below the display ratio fits
        // the preview to the display height, otherwise to its width.
        if (this.frameWidth * h < w * this.frameHeight) {
            previewHeight = h;
            previewWidth = (frameWidth / (double) frameHeight) * previewHeight;
        } else {
            previewWidth = w;
            previewHeight = (frameHeight / (double) frameWidth) * previewWidth;
        }
        // For a 1080x1920 display and a 1920x1080 frame the else branch gives 1080 x 607.5; the
        // ratio is above 1, so vrate becomes 607.5 * 4 / 3 = 810, then 810 / 480 * 420 = 708.75,
        // and cornerLength = 708 / 6 = 118.
        double vrate = previewWidth / previewHeight;
        if (vrate >= 1) {
            vrate = previewHeight * 4 / 3;
        } else {
            vrate = previewWidth;
        }

        double v = 420;
        vrate = vrate / 480.0 * v;
        paint = new Paint();
        cornerThickness = ((int) vrate) / 28;
        //线宽固定为4
        cornerThickness = 4;
        // Stroke width is set once here; draw changes only color and alpha.
        paint.setStrokeWidth(cornerThickness);
        cornerLength = ((int) vrate) / 6;
    }

    @Override
    public void draw(Canvas canvas) {
        // Calling super first keeps the view's own background and content under the overlay.
        super.draw(canvas);
        // The color is reset on every draw because the mask step below leaves the paint black with
        // alpha 100; setColor also restores full opacity for the lines.
        paint.setColor(Color.GREEN);
        // 左上角的
        canvas.drawLine(finderLeft - cornerThickness / 2, finderTop,
                finderLeft + cornerLength, finderTop, paint);
        // Each bracket line runs half a stroke (4 / 2 = 2 px, integer division) past the corner so
        // the horizontal and vertical strokes overlap into a closed corner.
        canvas.drawLine(finderLeft, finderTop - cornerThickness / 2,
                finderLeft, finderTop + cornerLength, paint);
        //右上角的
        canvas.drawLine(finderRight, finderTop - cornerThickness / 2,
                finderRight, finderTop + cornerLength, paint);
        canvas.drawLine(finderRight + cornerThickness / 2, finderTop,
                finderRight - cornerLength, finderTop, paint);
        //  左下角的
        canvas.drawLine(finderLeft, finderBottom + cornerThickness / 2,
                finderLeft, finderBottom - cornerLength, paint);
        canvas.drawLine(finderLeft - cornerThickness / 2, finderBottom,
                finderLeft + cornerLength, finderBottom, paint);
        // 右下角的
        canvas.drawLine(finderRight + cornerThickness / 2, finderBottom,
                finderRight - cornerLength, finderBottom, paint);
        canvas.drawLine(finderRight, finderBottom + cornerThickness / 2,
                finderRight, finderBottom - cornerLength, paint);


        /**
         * 框内的多条线
         */
        switch (lineMode) {
            // Cases follow the bit values: 5 is left plus top, 11 is left, right and bottom, 15 is
            // all four edges; 0 and values outside 1 to 15 draw no edge lines.
            case 1:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom, paint);
                break;
            case 2:
                canvas.drawLine(finderRight, finderTop, finderRight, finderBottom, paint);
                break;
            case 3:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom, paint);
                canvas.drawLine(finderRight, finderTop, finderRight, finderBottom, paint);
                break;
            case 4:
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                break;
            case 5:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom,
                        paint);
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                break;
            case 6:
                canvas.drawLine(finderRight, finderTop, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                break;
            case 7:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom,
                        paint);
                canvas.drawLine(finderRight, finderTop, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                break;
            case 8:
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                break;
            case 9:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom,
                        paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                break;
            case 10:
                canvas.drawLine(finderRight, finderTop, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                break;
            case 11:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom,
                        paint);
                canvas.drawLine(finderRight, finderTop, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                break;
            case 12:
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                break;
            case 13:
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom,
                        paint);
                break;
            case 14:
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderRight, finderTop, finderRight,
                        finderBottom, paint);
                break;
            case 15:
                canvas.drawLine(finderLeft, finderTop, finderLeft, finderBottom,
                        paint);
                canvas.drawLine(finderRight, finderTop, finderRight,
                        finderBottom, paint);
                canvas.drawLine(finderLeft, finderTop, finderRight,
                        finderTop, paint);
                canvas.drawLine(finderLeft, finderBottom, finderRight,
                        finderBottom, paint);
                break;
        }
        //框外区域画半透明遮罩
        paint.setColor(Color.BLACK);
        // Alpha is set after setColor, since setColor would otherwise replace it with the opaque
        // alpha of Color.BLACK.
        paint.setAlpha(100);
        // The four mask bands cover the area outside the rectangle grown by half a stroke: top and
        // bottom span the full screen width, left and right only the band between them, so no
        // region is darkened twice.
        canvas.drawRect(0, 0, screenWidth, finderTop - cornerThickness / 2,
                paint);//上
        canvas.drawRect(0, finderTop - cornerThickness / 2,
                finderLeft - cornerThickness / 2, finderBottom
                        + cornerThickness / 2, paint);//左
        canvas.drawRect(0, finderBottom + cornerThickness / 2, screenWidth,
                screenHeight, paint);//下
        canvas.drawRect(finderRight + cornerThickness / 2, finderTop
                        - cornerThickness / 2, screenWidth, finderBottom
                        + cornerThickness / 2,
                paint);//右

    }


    public Rect getFinder() {
        // Casts truncate toward zero; before setupFinder has run, every field is zero and this
        // returns an empty rect at the origin.
        Rect finder = new Rect((int) (finderLeft - offsetX), (int) (finderTop - offsetY),
                (int) (finderRight + offsetX),
                (int) (finderBottom + offsetY));
        return finder;
    }

    public void setLineRect(int model) {
        this.lineMode = model;
        // invalidate schedules a redraw so the new mode appears on the next draw pass.
        this.invalidate();
    }

    public void onFrameChanged(int mIso, int mShutter, int zoomRate) {
    }
}
