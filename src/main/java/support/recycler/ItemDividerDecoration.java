/*
 * Reserves a gap of size pixels after every list item except the last, and paints a line into that
 * gap. The line sits below each item in a vertical list and to its right otherwise. getItemOffsets
 * and onDraw apply the same rule for which positions get a line, so the painted area always
 * matches the reserved one. A drawable given to setDrawable replaces the grey paint from the next
 * draw on.
 */
package support.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line (light grey, or a given drawable) between the items of a vertical or horizontal list (none after the
 * last item).
 */
public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();
    private Drawable drawable;

    public ItemDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Thickness in pixels, at least 1. The cast applies to density before the halving, so
        // density 3.0 gives 3 / 2 = 1 and density 4.0 gives 2.
        this.size = Math.max(1, (int) context.getResources().getDisplayMetrics().density / 2);
        paint.setColor(0xFFEEEEEE);
    }

    /**
     * Draws the line with this drawable instead of the default grey.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A child with no adapter position, such as one being removed, gets no gap, and neither
        // does the last item; with 5 items, positions 0 to 3 get one and position 4 does not.
        if (position < 0 || position >= count - 1) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Same rule as getItemOffsets, so no line is drawn where no space was reserved.
            if (position < 0 || position >= count - 1) {
                continue;
            }
            int left;
            int top;
            int right;
            int bottom;
            if (orientation == LinearLayoutManager.VERTICAL) {
                left = child.getLeft();
                // The line starts at the child's bottom edge, inside the offset reserved below it.
                top = child.getBottom();
                right = child.getRight();
                bottom = top + size;
            } else {
                left = child.getRight();
                top = child.getTop();
                right = left + size;
                bottom = child.getBottom();
            }
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            } else {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
