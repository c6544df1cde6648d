/*
 * Shows a fixed tile for the local user followed by a scrolling list of other users' video tiles,
 * laid out in a row or a column. init creates the self tile and the RecyclerView, then
 * setOrientation picks the layout manager, item spacing and list size for the chosen direction.
 * Callers add users with addUser and remove them with removeIndex; both use adapter positions that
 * exclude the self tile. The adapter starts rendering a user when the user is first bound.
 * updateLocation triggers a partial rebind, and scrolling reports the visible position range to
 * the listener.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.pro.App;
import com.telrevex.pro.ui.interview.video.TRTCHolder;
import com.zenvatro.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ScrollableInterviewView extends LinearLayoutCompat {

    /**
     * These are the same values as LinearLayout's HORIZONTAL and VERTICAL, so setOrientation
     * passes them straight to the superclass as well as using them to pick the list direction.
     */
    public static int HORIZONTAL = 0;

    public static int VERTICAL = 1;

    private RecyclerView recyclerView;

    /**
     * Kept so that setOrientation can remove the old decoration before adding a new one; otherwise
     * the offsets of both directions would add up.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Replaced on every setOrientation call, so the find*VisibleItemPosition methods read the
     * manager for the current direction.
     */
    private LinearLayoutManager layoutManager;

    /**
     * A direct child of this layout, placed before the list, not an adapter item, so list
     * positions count only the other users.
     */
    private InterviewVideoV2View selfUserView;

    private OnVisibleChangedListener onVisibleChangedListener;

    private Adapter adapter;

    public void addUser(InterviewVideoUserInfoV2 userInfo) {
        adapter.addUser(userInfo);
    }

    public void setOnVisibleChangedListener(OnVisibleChangedListener onVisibleChangedListener) {
        this.onVisibleChangedListener = onVisibleChangedListener;
    }

    public void setOnSelfClickListener(OnClickListener onClickListener) {
        selfUserView.setOnClickListener(onClickListener);
    }

    public void updateSelfView(InterviewVideoUserInfoV2 selfUserInfoV2) {
        selfUserView.bindUser(selfUserInfoV2);
    }

    public InterviewVideoV2View getSelfUserView() {
        return selfUserView;
    }

    /**
     * LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is visible.
     */
    public int findFirstVisibleItemPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int findLastVisibleItemPosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * The entry is removed before notifyItemRemoved so the adapter's count already matches when
     * the RecyclerView reacts; an index outside 0..count-1 throws from ArrayList.remove.
     */
    public void removeIndex(int indexInRuntime) {
        adapter.mUserList.remove(indexInRuntime);
        adapter.notifyItemRemoved(indexInRuntime);
    }

    /**
     * Returns null when no holder is attached at that position, for example after the item
     * scrolled out and was recycled, or before the first layout.
     */
    public InterviewVideoV2View getVideoView(int indexInRuntime) {

        VideHolder videHolder = (VideHolder) recyclerView.findViewHolderForAdapterPosition(indexInRuntime);
        if (videHolder == null)
            return null;
        return videHolder.videoView;
    }

    public void updateLocation() {
        // The payload makes onBindViewHolder take its partial path, which only calls
        // updateLocation on each bound tile instead of rebinding the user.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateLocation");
    }

    public interface OnVisibleChangedListener {
        void onVisible(int startIndex, int endIndex);
    }

    public ScrollableInterviewView(Context context) {
        super(context);
        init();
    }

    public ScrollableInterviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableInterviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // createItemView sets LinearLayoutCompat.LayoutParams, which makes the cast on the next
        // line valid.
        selfUserView = createItemView(getContext());
        LayoutParams params = (LayoutParams) selfUserView.getLayoutParams();
        int space = AppUtil.dip2px(getContext(), 10);
        params.topMargin = space;
        params.leftMargin = space;
        params.rightMargin = space;
        params.bottomMargin = space;

        // Added before the list, so the self tile is the first child: leftmost in horizontal mode,
        // topmost in vertical mode.
        addView(selfUserView);


        recyclerView = new RecyclerView(getContext());
        addView(recyclerView);
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        // Runs only after the RecyclerView exists, because the overridden setOrientation sets its
        // layout params, decoration and layout manager.
        setOrientation(HORIZONTAL);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (onVisibleChangedListener != null) {
                    onVisibleChangedListener.onVisible(
                            layoutManager.findFirstVisibleItemPosition(),
                            layoutManager.findLastVisibleItemPosition()
                    );
                }
            }
        });

    }

    /**
     * Each variant gives every item a 10dp offset on three sides and leaves out the side toward
     * the previous item. Horizontal lists get top, bottom and right; vertical lists get left,
     * right and bottom. No offset is applied while the adapter is missing or empty.
     */
    private RecyclerView.ItemDecoration createDecoration(int direction) {
        if (direction == HORIZONTAL) {
            return new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null)
                        return;
                    if (adapter.getItemCount() == 0)
                        return;
                    int margin = AppUtil.dip2px(parent.getContext(), 10);
                    outRect.top = margin;
                    outRect.bottom = margin;
                    outRect.right = margin;
                }
            };
        } else {
            return new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    RecyclerView.Adapter adapter = parent.getAdapter();
                    if (adapter == null)
                        return;
                    if (adapter.getItemCount() == 0)
                        return;
                    int margin = AppUtil.dip2px(parent.getContext(), 10);
                    outRect.left = margin;
                    outRect.right = margin;
                    outRect.bottom = margin;
                }
            };
        }
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        if (itemDecoration != null)
            recyclerView.removeItemDecoration(itemDecoration);
        if (orientation == HORIZONTAL) {
            // A width of 0 with weight 1 lets the list take whatever width is left beside the self
            // tile.
            recyclerView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            this.itemDecoration = createDecoration(HORIZONTAL);
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        } else {
            recyclerView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            this.itemDecoration = createDecoration(VERTICAL);
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /***
     * 创建Item实例
     */
    private static InterviewVideoV2View createItemView(Context context) {
        InterviewVideoV2View interviewVideoV2View = new InterviewVideoV2View(context);
        // Every tile, the self tile included, is square: 100dp on a tablet and 80dp otherwise.
        if (App.isPad()) {
            interviewVideoV2View.setLayoutParams(new LayoutParams(AppUtil.dip2px(context, 100), AppUtil.dip2px(context, 100)));
        } else {
            interviewVideoV2View.setLayoutParams(new LayoutParams(AppUtil.dip2px(context, 80), AppUtil.dip2px(context, 80)));
        }
        interviewVideoV2View.setMode(2);
        return interviewVideoV2View;
    }

    static class VideHolder extends RecyclerView.ViewHolder {
        private final InterviewVideoV2View videoView;

        public VideHolder(InterviewVideoV2View itemView) {
            super(itemView);
            videoView = itemView;
        }
    }

    private static class Adapter extends RecyclerView.Adapter<VideHolder> {

        /**
         * removeIndex in the outer class edits this list directly, so each change must be paired
         * with a matching notify call.
         */
        private final List<InterviewVideoUserInfoV2> mUserList = new ArrayList<>();

        @Override
        public VideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            InterviewVideoV2View view = createItemView(parent.getContext());
            VideHolder videHolder = new VideHolder(view);
            view.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after inserts and removals. A negative value (NO_POSITION) means
                // the holder is no longer tied to an item, and the click is ignored.
                int position = videHolder.getAdapterPosition();
                if (position < 0)
                    return;
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position);
            });
            return videHolder;
        }

        @Override
        public void onBindViewHolder(VideHolder holder, int position) {
            InterviewVideoUserInfoV2 userInfo = mUserList.get(position);
            // Checked before binding. The user is rendered through the shared TRTCHolder instance
            // only when neither a playing view nor a small view is set yet, so rebinding a user
            // who already has one does not render again.
            boolean justRender = userInfo.getPlayingView() == null && userInfo.getSmallView() == null;
            holder.videoView.bindUser(mUserList.get(position));
            if (justRender) {
                InterviewVideoRender.render(TRTCHolder.get(), userInfo);
            }
        }

        @Override
        public void onBindViewHolder(VideHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload only refreshes the tile's
            // location.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.videoView.updateLocation();
            }
        }

        @Override
        public int getItemCount() {
            return mUserList.size();
        }

        public void addUser(InterviewVideoUserInfoV2 userInfo) {
            mUserList.add(userInfo);
            notifyItemInserted(mUserList.size() - 1);
        }

        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

}
