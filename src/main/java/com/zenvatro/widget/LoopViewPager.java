/*
 * Pager that, whenever notifyChanged is called, refreshes its adapter and jumps without animation
 * to a middle position showing the same page as position 0. For a BasePagerAdapter it finds that
 * position from the repeat period of the adapter's items.
 */
package com.zenvatro.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import core.widget.adapter.BasePagerAdapter;

/**
 * A ViewPager for endless (looping) pager adapters: after the pages change it starts in the
 * middle of the adapter's range, on the first page, so the user can swipe both ways.
 */
public class LoopViewPager extends ViewPager {

    /** Longest page list looked for when finding where the pages repeat. */
    private static final int MAX_PAGES = 1000;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Redraws the pages after their data changed and goes back to the first page. */
    public void notifyChanged() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Notified first, so getCount reflects the new data.
        adapter.notifyDataSetChanged();
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        int pages = pageCount(adapter, count);
        int middle = count / 2;
        // Example: 1000 positions repeating 3 pages give middle 500, and 500 % 3 = 2, so the pager
        // goes to 498, a copy of page 0. When no period shorter than the count is found, it goes
        // to 0.
        setCurrentItem(pages > 0 && pages < count ? middle - middle % pages : 0, false);
    }

    /** How many real pages a looping adapter repeats; the whole count for other adapters. */
    private static int pageCount(PagerAdapter adapter, int count) {
        if (!(adapter instanceof BasePagerAdapter)) {
            return count;
        }
        BasePagerAdapter<?> pager = (BasePagerAdapter<?>) adapter;
        // The period is the first k where items k and k+1 are the same objects as items 0 and 1,
        // compared with == and not equals: A, B, C, A, B, C gives 3.
        Object first = pager.getPageItem(0);
        Object second = pager.getPageItem(1);
        int limit = Math.min(count, MAX_PAGES);
        for (int k = 1; k < limit; k++) {
            if (pager.getPageItem(k) == first && pager.getPageItem(k + 1) == second) {
                return k;
            }
        }
        return count;
    }
}
