/*
 * Captures finger strokes as a signature in an offscreen bitmap that is the size of the view. A
 * touch down starts a path, each move extends it with a smoothed curve, and a touch up paints the
 * path into mBitmap through mCanvas and resets it. onDraw shows the committed bitmap with the live
 * path on top. The save and getter methods hand out that bitmap as it is, or scaled, rotated and
 * trimmed to the pixels that differ from backColor, and the PNG writers replace any existing file.
 * clearEnabled turns true on clearCanvas and false once a move adds to the path.
 */
package jacky.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 手写签名控制
 */

public class SignatureView extends View {
    /**
     * Draws into mBitmap and is replaced together with it whenever the bitmap is rebuilt.
     */
    private Canvas mCanvas;
    private Path mPath;
    private Paint mPaint;
    private Bitmap mBitmap;
    /**
     * Point where the previous curve segment ended, which touchMove measures the next movement
     * from.
     */
    private float lastX;
    private float lastY;
    private int paintWidth  =  10;
    private int penColor = Color.BLACK;
    private int backColor = Color.TRANSPARENT;
    private boolean clearEnabled = true;

    /**
     * Each constructor creates the paint and path before initPaint, which configures mPaint from
     * the paintWidth and penColor defaults.
     */
    public SignatureView(Context context) {
        super(context);
        mPaint = new Paint();
        mPath = new Path();
        initPaint(context);
    }

    public SignatureView( Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPath = new Path();
        initPaint(context);
    }

    public SignatureView( Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPath = new Path();
        initPaint(context);
    }

    /**
     * Finds the content's bounds with four scans: rows from the top and from the bottom, then
     * columns from the left and from the right. Each scan stops at the first pixel whose ARGB int
     * is not exactly backColor, so an anti-aliased edge counts as content. Example: ink in columns
     * 20 to 40 and rows 10 to 30 with padding 5 gives left 15, top 5, right 45 and bottom 35,
     * clamped to the bitmap.
     */
    private Bitmap trimBitmap(Bitmap bmp, int padding) {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;

        int h = bmp.getHeight();
        int w = bmp.getWidth();

        int[] rawData = new int[w];
        // Uses backColor's current value, so calling setBackColor after drawing changes what
        // counts as background here.
        int targetColor = backColor;
        boolean find = false;

        for (int y = 0; y < h; y++) {
            bmp.getPixels(rawData, 0, w, 0, y, w, 1); //取得一行的数据
            for (int x = 0; x < w; x++) {
                if (rawData[x] != targetColor) {
                    top = y;
                    find = true;
                    break;
                }
            }
            if (find) {
                break;
            }
        }

        find = false;
        for (int y = h - 1; y >= 0; y--) {
            bmp.getPixels(rawData, 0, w, 0, y, w, 1);//取得一行的数据
            for (int x = 0; x < w; x++){
                if (rawData[x] != targetColor) {
                    bottom = y;
                    find = true;
                    break;
                }
            }
            if (find) {
                break;
            }
        }

        // Column reads need a buffer of height h, with a stride of 1 so each pixel of the column
        // lands in the next slot.
        rawData = new int[h];
        find = false;
        for (int x = 0; x < w; x++) {
            bmp.getPixels(rawData, 0, 1, x, 0, 1, h);//取得一列的数据
            for (int y = 0; y < h; y++){
                if (rawData[y] != targetColor) {
                    left = x;
                    find = true;
                    break;
                }
            }
            if (find) {
                break;
            }
        }

        find = false;
        for (int x = w - 1 ; x > 0 ; x--) {
            bmp.getPixels(rawData, 0, 1, x, 0, 1, h);   //取得一列的数据
            for (int y = 0; y < h; y++){
                if (rawData[y] != targetColor) {
                    right = x;
                    find = true;
                    break;
                }
            }
            if (find) {
                break;
            }
        }
        //扩大点
        if ( padding < 0) {
            padding = 0;
        }

        // A negative padding has been raised to 0, so the box can only grow and never cuts into
        // the ink.
        left -= padding;
        if ( left <= 0) {
            left = 0;
        }

        top -= padding;
        if ( top <= 0) {
            top = 0;
        }

        right += padding;
        if ( right > w - 1) {
            right  = w - 1;
        }

        bottom += padding;

        if ( bottom > h - 1) {
            bottom = h - 1;
        }

        // When all four bounds are zero, a default rectangle clamped to the bitmap is used
        // instead, so createBitmap below never gets a zero width or height.
        if ( (top == 0 && bottom == 0 && left == 0 && right == 0) ) { //全白或透明
            // Example for a 400 by 300 bitmap: right 351, left 1, bottom 251, top 1, so the crop
            // is 350 by 250 starting at (1, 1).
            right = Math.min(360 - 9, w);
            left = Math.min(1, right - 1);
            bottom =  Math.min(260 - 9, h);
            top = Math.min(1, bottom - 1);
        }
        // The new bitmap's width is right minus left and its height is bottom minus top.
        return Bitmap.createBitmap(bmp, left, top, right - left, bottom - top);
    }
 
    private void initPaint(Context context) {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(paintWidth);
        mPaint.setColor(penColor);
    }
 
    /**
     * A new stroke drops any part of the path left uncommitted and starts it at the touch point.
     */
    private void touchDown(MotionEvent event) {
        mPath.reset();
        float x = event.getX();
        float y = event.getY();
        lastX = x;
        lastY = y;
        mPath.moveTo(x, y);
    }
 
    private void touchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
 
        final float previousX = lastX;
        final float previousY = lastY;
 
        // A move of under 3 px on both axes is ignored without updating lastX and lastY, so small
        // moves add up until one crosses the threshold.
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);
 
        if (dx >= 3 || dy >= 3) {
            float cX = (x + previousX) / 2;
            float cY = (y + previousY) / 2;
            // Curves with the previous point as the control and the midpoint as the end, which
            // smooths corners. Example: from (10,10) to (20,14) gives quadTo(10,10, 15,12).
            mPath.quadTo(previousX, previousY, cX, cY);
 
            // 更新结束点的位置
            lastX = x;
            lastY = y;
            // 取消清除
            setClear(false);
        }
    }
 
    /**
     * Does nothing before a canvas exists. The live path is not reset, so a stroke in progress
     * stays visible.
     */
    public void clearCanvas() {
        if (mCanvas != null ) {
            mPaint.setColor(penColor);
            // SRC mode replaces every pixel with backColor.
            mCanvas.drawColor(backColor, PorterDuff.Mode.SRC);
            mPaint.setColor(penColor);
            // 重新绘制
            invalidate();

            setClear(true);
        }
    }

    // 是否已清除
    public boolean isClearEnabled() {
        return clearEnabled;
    }
 
    /**
     * Writes the full-size bitmap as PNG, which is lossless, so the quality value of 100 has no
     * effect. Throws IllegalArgumentException when the bitmap has no area.
     */
    public void saveBitmap(String filename) throws IOException {
        Bitmap bitmap = mBitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if (w == 0 || h == 0) {
            throw new IllegalArgumentException("width or height is 0");
        }

        // The copy is what gets compressed.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);

        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStr);
        byte[] byteArray = outStr.toByteArray();
        // 保存为文件
        if (byteArray != null) {
            File   file =  new File(filename);

            // Any existing file is deleted and then rewritten with the new bytes.
            if ( file.exists()) {
                file.delete();
            }

            OutputStream outFile = new FileOutputStream(file);
            outFile.write(byteArray);
            outFile.close();
        }
    }

    // 保存处理后的图片
    public void saveProcessedBitmap(String filename, boolean tailor, int padding, int degrees) throws IOException {
        // Scales the bitmap to fit within 360 by 720, then rotates it if asked, optionally trims
        // it, and writes it as PNG.
        Bitmap bitmap = mBitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if (w == 0 || h == 0) {
            throw new IllegalArgumentException("width or height is 0");
        }
        
        int minWidth = 360;
        int minHeight = 720;
        // The smaller ratio keeps both sides within bounds and scales up small bitmaps. Example:
        // for 1080 by 1440 the ratios are 0.333 and 0.5, so the result is 360 by 480.
        float scale = Math.min((float)(minWidth) / w, (float)minHeight / h);

        Matrix matrix = new Matrix();
        // Angles that are whole turns, including 0, skip the rotation.
        if (degrees % 360 != 0 ) {
            matrix.setRotate(degrees); //角度制
        }
        // preScale applies the scaling before the rotation.
        matrix.preScale(scale, scale);
        bitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix, true);
        // 裁切
        Bitmap bmp = tailor ? trimBitmap(bitmap, padding) : bitmap;
        // 保存为文件
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, outStr);
        byte[] byteArray = outStr.toByteArray();
        // 保存为文件
        if (byteArray != null) {
            File   file =  new File(filename);

            if ( file.exists()) {
                file.delete();
            }

            OutputStream outFile = new FileOutputStream(file);
            outFile.write(byteArray);
            outFile.close();
        }
    }

    // 保存处理后的图片
    public void saveBitmapRotated(String filename, int degrees) throws IOException {
        // Keeps the full area, with no trimming.
        saveProcessedBitmap(filename, false, 0, degrees);
    }

    // 获取原图
    public Bitmap getBitMap() {
        // Returns the live bitmap itself: later strokes change it, and it is recycled and set to
        // null on detach.
        return mBitmap;
    }

    // 获取裁切后的图
    public Bitmap getProcessedBitmap(boolean tailor, int padding) {
        // Without trimming this is mBitmap itself, not a copy.
        Bitmap bitmap = mBitmap;
        return tailor ? trimBitmap(bitmap, padding) : bitmap;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the view is detached, mBitmap is null until the view is attached again, and onDraw
        // and the save methods must not run.
        if ( mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On a first attach the view usually has no size yet, and onSizeChanged creates the
        // bitmap. On a reattach at an unchanged size this makes a blank one, so earlier strokes
        // are gone.
        if ( mBitmap == null && getWidth() > 0 && getHeight() > 0) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(backColor);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
 
        // Drawing the bitmap through mPaint applies the pen color's alpha to it as well.
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
 
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Any resize discards all committed strokes and starts a blank bitmap filled with
        // backColor.
        if ( mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(backColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
 
        // getAction includes pointer-index bits, so multi-touch pointer actions match no case.
        // ACTION_CANCEL is not handled either, and the next ACTION_DOWN resets the path. Returning
        // true keeps the later MOVE and UP events of the gesture coming to this view.
        int action = event.getAction();
 
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            touchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            // Commits the stroke into the bitmap, so it persists after the path is reset.
            mCanvas.drawPath(mPath, mPaint);
            mPath.reset();
            break;
        }
        // 刷新view
        invalidate();
 
        return true;
    }

    public void setBackColor(@ColorInt int backColor) {
        // Only stores the color. The bitmap is repainted with it on the next clearCanvas or
        // resize.
        this.backColor = backColor;
    }

    // 设置是否已清除状态
    public void setClear(boolean b) {
        clearEnabled = b;
    }

    public void setPaintWidth(int width) {
        // A width of zero or less falls back to 10. The live path also redraws at the new width,
        // while committed strokes keep theirs.
        if ( width <= 0)  {
            width = 10;
        }
        this.paintWidth = width;
        mPaint.setStrokeWidth(width);
    }

    public void setPenColor(int color) {
        // Committed strokes keep their old color, while the uncommitted path is redrawn in the new
        // one.
        penColor = color;
        mPaint.setColor(color);
    }
}
