/*
 * Draws a square scan frame centred in the view, dims everything around it and marks its corners.
 * While an animator runs and a camera manager is set, a horizontal line sweeps from the top of the
 * frame to the bottom. drawViewfinder (or startAnimation) starts a looping animator whose updates
 * store laserFraction and redraw. release stops the animator and drops the camera manager, which
 * hides the line on the next draw.
 */
package com.telrevex.zxing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.yunmai.cc.idcard.controler.CameraManager;

/**
 * 扫码取景框：框外半透明遮罩、四角标线，相机打开后有一条上下移动的扫描线
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x99000000;
    private static final int CORNER_COLOR = 0xFF1E88E5;
    private static final int LASER_COLOR = 0xFF42A5F5;
    private static final float FRAME_RATIO = 0.65f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private CameraManager cameraManager;
    private ValueAnimator animator;
    private float laserFraction;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 相机打开（非 null）后才显示扫描线
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    /**
     * 开始扫描线动画
     */
    public void drawViewfinder() {
        // A call while the animator runs does nothing. After onDetachedFromWindow cancels it, it
        // no longer runs, so the next call builds a new 2000 ms linear loop.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            laserFraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void startAnimation() {
        drawViewfinder();
    }

    /**
     * 停止动画并释放相机引用
     */
    public void release() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
        cameraManager = null;
    }

    public void recycle() {
        release();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Example: a 1080x1920 view gives size 702 (1080 times 0.65, truncated), left 189 and top
        // 609, so the frame spans 189 to 891 across and 609 to 1311 down.
        int size = (int) (Math.min(width, height) * FRAME_RATIO);
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        frame.set(left, top, left + size, top + size);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles cover the area outside the frame: full-width bands above and below it,
        // and side pieces between its top and bottom, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with density but have floors. At density 3, thickness is 12 px and length 60
        // px. Below density 0.5 thickness stays at 2, and below 0.4 length stays at 8.
        int thickness = Math.max(2, (int) (4 * density));
        int length = Math.max(8, (int) (20 * density));
        // Each corner is an L made of a horizontal bar (length wide, thickness tall) and a
        // vertical bar (thickness wide, length tall), both starting at that corner.
        paint.setColor(CORNER_COLOR);
        // 四个角
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - length, frame.right, frame.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawRect(frame, paint);

        if (cameraManager != null && animator != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(LASER_COLOR);
            // The line's top runs from frame.top to frame.bottom minus thickness. With the 702 px
            // frame and thickness 12, fraction 0.5 puts it at 609 + 345 = 954; the line is half
            // the thickness tall but never under 2 px.
            int y = frame.top + (int) (laserFraction * (frame.height() - thickness));
            canvas.drawRect(frame.left + thickness, y, frame.right - thickness, y + Math.max(2, thickness / 2), paint);
        }
    }
}
