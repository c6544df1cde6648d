/*
 * Applies the same four insets to every item regardless of its position, so the first and last
 * items also get half an offset at the list edges. setOffsets only stores the values, which each
 * getItemOffsets call reads.
 */
package core.widget.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list or grid: by default half the horizontal and vertical offset on every
 * side, so neighbouring items end up a full offset apart; {@link #setOffsets} sets each side.
 */
public class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public OffsetItemDecoration(int horizontal, int vertical) {
        // An odd offset puts the extra pixel on the right and bottom, so the two halves still sum
        // to the full offset. For example, 5 gives 2 on the left and 3 on the right.
        setOffsets(horizontal / 2, vertical / 2, horizontal - horizontal / 2, vertical - vertical / 2);
    }

    /**
     * The space around each item, side by side.
     */
    public void setOffsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
