/*
 * A ViewGroup that wraps its visible children into rows. onMeasure measures each child, adds row
 * widths with spacing and row heights with runSpacing, and reports the widest row; onLayout
 * repeats the same wrap test on the measured sizes to place the children. Both passes must keep
 * the same test so lines break at the same children. GONE children are skipped in both.
 */
package jacky.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit,
 * like words in a paragraph. spacing is the gap between children on a line, runSpacing the gap
 * between lines, both in pixels.
 */
public class FlowLayout extends ViewGroup {

    private int spacing;
    private int runSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setRunSpacing(int runSpacing) {
        this.runSpacing = runSpacing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int available = maxWidth - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int height = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Spacing goes only between children, so the first child of a line adds just its own
            // width.
            int needed = lineWidth == 0 ? w : lineWidth + spacing + w;
            // A line is never left empty, so a child wider than the space still takes a line of
            // its own; e.g. available 200, spacing 10, a line of 120 and a child of 80 need 210,
            // which wraps.
            if (lineWidth > 0 && needed > available) {
                // runSpacing comes before every line except the first.
                height += (firstLine ? 0 : runSpacing) + lineHeight;
                firstLine = false;
                widest = Math.max(widest, lineWidth);
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // Closes the last open line; with no visible children the content height stays 0.
        if (lineWidth > 0) {
            height += (firstLine ? 0 : runSpacing) + lineHeight;
            widest = Math.max(widest, lineWidth);
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the spacing after the previous child, so this matches the measure
            // pass's lineWidth + spacing + w > available.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += lineHeight + runSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
