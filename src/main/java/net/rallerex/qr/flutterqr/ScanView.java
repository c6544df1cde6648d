/*
 * Moves the barcode scanner's scan box vertically by scanAreaOffset pixels, so a positive value
 * raises it and a negative one lowers it. The on-screen framing box and the preview-image box are
 * each computed once from the parent class, shifted by the same offset (scaled to preview pixels
 * for the latter), clamped, and cached. setScanAreaOffset clears both caches so the next read
 * recomputes them.
 */
package net.rallerex.qr.flutterqr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Size;

public class ScanView extends BarcodeView {



    /**
     * Assign through setScanAreaOffset; writing this field directly leaves the cached boxes at the
     * old position.
     */
    public int scanAreaOffset;

    public ScanView(Context context) {
        super(context);
    }

    // --- 双侧锁定逻辑 ---
    private Rect offsetAndClampRect(Rect rect) {
        // 复制并上移当前框，再把上下边限制在视图高度内
        Rect newRect = new Rect(rect);
        // Subtracting moves the box up for a positive offset. For example, top 50 with offset 100
        // becomes -50 and is then clamped to 0, which shrinks the box rather than moving it off
        // screen.
        newRect.offset(0, -scanAreaOffset);
        if (newRect.top <= 0) {
            newRect.top = 0;
        }
        if (newRect.top >= getHeight()) {
            newRect.top = getHeight();
        }
        if (newRect.bottom <= 0) {
            newRect.bottom = 0;
        }
        if (newRect.bottom >= getHeight()) {
            newRect.bottom = getHeight();
        }
        return newRect;
    }

    // Shifts a preview-coordinate box by the offset scaled to preview pixels and clamps it to the preview height.
    private Rect offsetAndClampPreviewRect(Rect rect) {
        Rect viewRect = super.getFramingRect();
        Size previewSize = getPreviewSize();
        Rect newRect = new Rect(rect);
        if (viewRect == null || viewRect.height() == 0 || previewSize == null) {
            return newRect;
        }
        // Multiplying before dividing keeps integer precision. For example, offset 100, preview
        // box height 300 and view box height 600 give a shift of -100*300/600 = -50 preview
        // pixels.
        newRect.offset(0, -scanAreaOffset * rect.height() / viewRect.height());
        newRect.top = Math.max(0, Math.min(newRect.top, previewSize.height));
        newRect.bottom = Math.max(0, Math.min(newRect.bottom, previewSize.height));
        return newRect;
    }

    /**
     * 画面上清晰框 拍摄图像识别的区域
     */
    public Rect cachedFramingRect = null;
    @Override
    public Rect getFramingRect() {
        // A null result from the parent is stored as null, so the parent is asked again on every
        // call until it returns a box.
        if (cachedFramingRect == null) {
            Rect rect = super.getFramingRect();
            // (1) null
            // (2) 把屏幕框往上/下移动
            cachedFramingRect = rect == null ? null : offsetAndClampRect(rect);
        }
        return cachedFramingRect;
    }

    /**
     * 预览画面中的扫描框
     */
    public Rect cachedPreviewFramingRect = null;
    @Override
    public Rect getPreviewFramingRect() {
        // This is kept separately from the framing box but shifted by the same offset scaled to
        // preview pixels, so both stay in step.
        if (cachedPreviewFramingRect == null) {
            Rect rect = super.getPreviewFramingRect();
            // (1) null
            // (2) 把屏幕框往上/下移动
            cachedPreviewFramingRect = rect == null ? null : offsetAndClampPreviewRect(rect);

            String msg = "getPreviewFramingRect "
                    +"scanAreaOffset=" +scanAreaOffset
                    +",old=" + rect
                    + ",new=" + cachedPreviewFramingRect
                    + ",framingRect=" + cachedFramingRect
                    + ",w=" + getWidth()
                    + ",h" + getHeight();
        }
        return cachedPreviewFramingRect;
    }

    /**
     * 设置扫描区域的垂直偏移距离
     * @param scanAreaOffset in pixels
     */
    public void setScanAreaOffset(int scanAreaOffset) {
        // Caches are cleared only when the value actually changes, so repeating the same offset
        // keeps the computed boxes.
        if (this.scanAreaOffset != scanAreaOffset) {
            this.scanAreaOffset = scanAreaOffset;
            // 清除两个缓存的框
            this.cachedFramingRect = null;
            this.cachedPreviewFramingRect = null;
        }
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
