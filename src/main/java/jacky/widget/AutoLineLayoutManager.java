/*
 * Flow layout for RecyclerView. Each layout pass scraps every view and places all items from
 * position 0, wrapping rows against the padded width, then records the content height. Scrolling
 * only shifts the laid-out children and updates verticalOffset, which the next layout subtracts so
 * the scroll position survives a relayout.
 */
package jacky.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView layout that places items left to right and wraps to a new line when the next
 * item does not fit, like tags in a paragraph. The list grows with its lines (it is meant for
 * short lists inside a page) and scrolls vertically when its height is fixed.
 */
public class AutoLineLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Pixels the content is scrolled up, kept between 0 and totalHeight minus the view height.
     */
    private int verticalOffset;
    /**
     * Content height including top and bottom padding, set by the last layout and used to bound
     * scrolling.
     */
    private int totalHeight;


    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            totalHeight = 0;
            verticalOffset = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The x > left test lets an item wider than the row sit alone on its line; e.g. left
            // 0, right 300, x 250 and w 80 give 330 > 300, so the item starts a new row.
            if (x > left && x + w > right) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y - verticalOffset, x + w, y + h - verticalOffset);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        totalHeight = y + lineHeight + getPaddingBottom();
        // When the content shrinks, the offset is pulled back: totalHeight 500 and height 400 give
        // maxOffset 100, so an offset of 150 moves the children down by 50.
        int maxOffset = Math.max(0, totalHeight - getHeight());
        if (verticalOffset > maxOffset) {
            int back = verticalOffset - maxOffset;
            verticalOffset = maxOffset;
            offsetChildrenVertical(back);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, totalHeight - getHeight());
        int target = Math.max(0, Math.min(maxOffset, verticalOffset + dy));
        int consumed = target - verticalOffset;
        verticalOffset = target;
        // Negated because a larger offset moves the content up; the returned amount tells
        // RecyclerView how much of dy was used, which is less than dy at either edge.
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
