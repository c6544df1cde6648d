/*
 * Sizes a TextureView to a width-to-height ratio: setAspectRatio stores the ratio and requests a
 * layout, and onMeasure shrinks one side of the offered space to match it.
 */
package jacky.widget.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 相机预览用的 TextureView：按 {@link #setAspectRatio(int, int)} 给出的宽高比测量自身，
 * 在父布局给的空间里取能放下的最大尺寸，预览画面因此不会被拉伸。
 */
public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置宽高比，只有比例有意义，例如 (3, 4) 与 (1080, 1440) 结果相同。
     */
    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio off, so onMeasure then takes the offered size as it
        // is.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        // Skips a relayout when the ratio is unchanged.
        if (ratioWidth == width && ratioHeight == height) {
            return;
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < (long) height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, (int) ((long) width * ratioHeight / ratioWidth));
        } else {
            setMeasuredDimension((int) ((long) height * ratioWidth / ratioHeight), height);
        }
    }
}
