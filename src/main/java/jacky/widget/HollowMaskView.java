/*
 * An overlay that paints a colour over its whole area with a circular hole cut through it. Each
 * onDraw fills an offscreen ARGB bitmap with bgColor, clears a circle in it with a CLEAR-mode
 * paint, and copies the bitmap onto the view's canvas. The bitmap starts at screen size in
 * initMask, and getCanvas recreates it whenever the measured size changes. Centre values are
 * multiplied by screen density, and a zero centre falls back to the screen centre.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;

/**
 * 镂空蒙版,在蒙版上挖出一个圆形区域
 */
public class HollowMaskView extends FrameLayout {
    /**
     * -1 is opaque white and also marks the colour as unset: initMask replaces any colour equal to
     * -1 with -3355444, which is 0xFFCCCCCC, an opaque light grey.
     */
    private int bgColor = -1;

    /**
     * 镂空圆的半径和圆心坐标
     */
    private float radius, centerX, centerY;

    private Canvas getCanvas() {
        // Rebuilds only after a measure pass has produced a height and the size differs from the
        // current bitmap; the old bitmap is recycled first.
        if (getMeasuredHeight() > 0 && (viewHeight != getMeasuredHeight() || this.viewWidth != this.getMeasuredWidth())) {
            this.viewHeight = this.getMeasuredHeight();
            this.viewWidth = this.getMeasuredWidth();
            if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                this.maskBitmap.recycle();
            }

            this.maskBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
            this.maskCanvas = new Canvas(this.maskBitmap);
        }

        return this.maskCanvas;
    }

    /**
     * 绘制镂空的蒙板
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.maskCanvas = this.getCanvas();
        // Erasing to transparent before filling stops a translucent bgColor from building up over
        // repeated draws.
        this.maskBitmap.eraseColor(0);
        this.maskCanvas.drawColor(bgColor);
        // CLEAR mode sets the circle's pixels to fully transparent, so whatever lies beneath the
        // view shows through.
        this.maskCanvas.drawCircle(this.centerX, this.centerY, this.radius, this.maskPaint);

        canvas.drawBitmap(this.maskBitmap, 0.0F, 0.0F, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.setWillNotDraw(false);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;
        if(attrs!=null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HollowMaskView);
            this.bgColor = ta.getColor(0, -1);//默认不透明的白色
            // The radius is in pixels and is not scaled by density; by default it is 45% of screen
            // width, so 486 on a 1080-pixel-wide screen.
            this.radius = (float) ta.getInt(1, (int) ((float) dm.widthPixels * 0.45F));
            this.centerX = (float) ta.getInt(2, 0);
            this.centerY = (float) ta.getInt(3, 0);
            ta.recycle();
        }
        initMask();
    }

    private void initMask() {
        Point screenSize = new Point();
        screenSize.x = this.context.getResources().getDisplayMetrics().widthPixels;
        screenSize.y = this.context.getResources().getDisplayMetrics().heightPixels;
        // Centre values are multiplied by density, so they behave as dp; a zero stays zero and
        // then becomes the screen centre, for example (540, 960) on a 1080x1920 screen.
        this.centerX *= this.density;
        this.centerY *= this.density;
        this.centerX = this.centerX == 0.0F ? (float) screenSize.x * 1.0F / 2.0F : this.centerX;
        this.centerY = this.centerY == 0.0F ? (float) screenSize.y * 1.0F / 2.0F : this.centerY;
        this.bgColor = this.bgColor == -1 ? -3355444 : this.bgColor;
        this.viewHeight = screenSize.y;
        this.viewWidth = screenSize.x;
        this.maskBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        this.maskCanvas = new Canvas(this.maskBitmap);
        this.maskPaint = new Paint();
        // Under CLEAR the paint colour has no effect, and flag 1 is Paint.ANTI_ALIAS_FLAG, which
        // smooths the circle's edge.
        this.maskPaint.setColor(-1);
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.maskPaint.setFlags(1);
    }


    public HollowMaskView(@NonNull Context context) {
        super(context);
        this.initAttributes(context, null);
    }

    public HollowMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    public HollowMaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context, attrs);
    }

    /**
     * Here too cx and cy go through initMask and are scaled by density, while r is used as pixels.
     */
    public HollowMaskView(Context context, int backgroundColor,int r,int cx,int cy) {
        super(context);
        this.context=context;
        this.density=context.getResources().getDisplayMetrics().density;
        this.bgColor=backgroundColor;
        this.radius=r;
        this.centerX=cx;
        this.centerY=cy;
        initMask();
    }

    /**
     * maskCanvas always draws into maskBitmap, and the two are replaced together.
     */
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    private Paint maskPaint;

    private int viewHeight;
    private int viewWidth;
    private float density;
    private Context context;


}
