/*
 * Places children in a grid of columnCount columns, filling each row left to right before starting
 * the next. onMeasure gives every child the same fixed cell width and adds up the row heights.
 * onLayout then places each child at its measured size. Within each row, the height of the row's
 * last child sets the offset of the next row. columnCount must be above 0 because both passes
 * divide by it.
 */
package jacky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SimpleGridLayout extends ViewGroup {
    /**
     * Assigning these public fields directly does not request a layout, while the setters do.
     */
    public int columnCount = 2;
    public int spacing = 0;
    public int runSpacing = 0;
    public SimpleGridLayout(Context context) {
        super(context);
    }
    public SimpleGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SimpleGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int start = getPaddingLeft();
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout(
                    start, top, start + childView.getMeasuredWidth(), top + childView.getMeasuredHeight());
            // The last index in a row returns to the left padding and moves down by that child's
            // height plus runSpacing.
            if (i % columnCount == columnCount - 1) {
                start = getPaddingLeft();
                top = top + childView.getMeasuredHeight() + runSpacing;
            } else {
                start = start + childView.getMeasuredWidth() + spacing;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1000 with 20 px padding on each side, spacing 10 and 3 columns gives
        // (1000 - 40 - 20) / 3 = 313 px per cell.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight() - spacing * (columnCount - 1)) / columnCount;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, cellWidth);
            int childHeightSpec = getChildMeasureSpec(
                    heightMeasureSpec, 0, childView.getLayoutParams().height);
            childView.measure(childWidthSpec, childHeightSpec);
            // With 5 children in 2 columns the height is h1 + rs + h3 + rs + h4. When the count is
            // a multiple of columnCount, the last row's runSpacing is included as well.
            if (i % columnCount == columnCount - 1) { // 行末
                height += childView.getMeasuredHeight() + runSpacing;
            } else if (i == getChildCount() - 1) { // 最后的item
                height += childView.getMeasuredHeight();
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
        requestLayout();
    }
    public void setRunSpacing(int pdp) {
        this.runSpacing = pdp;
        requestLayout();
    }
    public void setSpacing(int pdp) {
        this.spacing = pdp;
        requestLayout();
    }
}
