// Stand-in for TwinklingRefreshLayout (lcodecore): a FrameLayout around the list that runs the listener's onRefresh / onLoadMore (on startRefresh / startLoadMore, or when an auto-load list reaches its end), shows a progress bar meanwhile and stops on finishRefreshing / finishLoadmore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean refreshing;
    private boolean refreshStarting;
    private boolean loadingMore;
    private final ProgressBar progress;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        super.addView(progress, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /** Content goes under the progress bar; a RecyclerView child loads more by itself at its end when auto load is on. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index < 0 ? getChildCount() - 1 : index, params);
        progress.bringToFront();
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Starts a refresh unless refreshing is off or one is running. */
    public void startRefresh() {
        if (!enableRefresh || refreshing || refreshStarting) {
            return;
        }
        refreshStarting = true;
        progress.setVisibility(VISIBLE);
        // as in the library, the refresh begins (and the listener hears of it) once the header's
        // animation runs, after this call; a finishRefreshing before that has nothing to finish
        post(() -> {
            refreshStarting = false;
            refreshing = true;
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    /** Starts loading more unless load-more is off or something is running. */
    public void startLoadMore() {
        if (!enableLoadmore || loadingMore || refreshing || refreshStarting) {
            return;
        }
        loadingMore = true;
        progress.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        if (refreshing) {
            refreshing = false;
            progress.setVisibility(loadingMore ? VISIBLE : GONE);
            if (listener != null) {
                listener.onFinishRefresh();
            }
        }
    }

    public void finishLoadmore() {
        if (loadingMore) {
            loadingMore = false;
            progress.setVisibility(refreshing ? VISIBLE : GONE);
            if (listener != null) {
                listener.onFinishLoadMore();
            }
        }
    }

    /** startRefresh under the name the app's release build calls it by. */
    public void P() {
        startRefresh();
    }

    /** finishRefreshing under the name the app's release build calls it by. */
    public void J() {
        finishRefreshing();
    }

    /** finishLoadmore under the name the app's release build calls it by. */
    public void I() {
        finishLoadmore();
    }
}
