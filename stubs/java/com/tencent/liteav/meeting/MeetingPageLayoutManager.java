// Stand-in for Tencent's TRTCMeeting component: lays the meeting grid out in pages of rows x columns (scrolling sideways) and tells its PageListener the page count and which items are visible.
package com.tencent.liteav.meeting;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MeetingPageLayoutManager extends GridLayoutManager {
    public interface PageListener {
        void onPageSizeChanged(int pageSize);

        void onPageSelect(int pageIndex);

        void onItemVisible(int fromItem, int toItem);
    }

    private final int rows;
    private final int columns;
    private boolean allowContinuousScroll = true;
    private PageListener pageListener;
    private int lastPageCount = -1;

    /** orientation 1 pages sideways, 0 pages downwards. */
    public MeetingPageLayoutManager(int rows, int columns, int orientation) {
        super(null, orientation == 1 ? rows : columns, orientation == 1 ? HORIZONTAL : VERTICAL, false);
        this.rows = rows;
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setAllowContinuousScroll(boolean allow) {
        allowContinuousScroll = allow;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int perPage = Math.max(1, rows * columns);
        int pages = (state.getItemCount() + perPage - 1) / perPage;
        if (pageListener != null && pages != lastPageCount) {
            lastPageCount = pages;
            pageListener.onPageSizeChanged(pages);
        }
        reportVisible();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            int first = findFirstVisibleItemPosition();
            if (pageListener != null && first != RecyclerView.NO_POSITION) {
                pageListener.onPageSelect(first / Math.max(1, rows * columns));
            }
            reportVisible();
        }
    }

    private void reportVisible() {
        int first = findFirstVisibleItemPosition();
        int last = findLastVisibleItemPosition();
        if (pageListener != null && first != RecyclerView.NO_POSITION && last != RecyclerView.NO_POSITION) {
            pageListener.onItemVisible(first, last);
        }
    }
}
