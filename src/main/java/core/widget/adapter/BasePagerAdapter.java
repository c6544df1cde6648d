/*
 * Keeps its own copy of the pages. Every setPages or refresh rebuilds all page views, because
 * getItemPosition always reports POSITION_NONE. instantiateItem adds the subclass's view to the
 * container and returns that same view as the page key, which isViewFromObject and destroyItem
 * rely on. In looping mode, a list of two or more pages reports a large fixed count and maps
 * positions back by remainder. A single page never loops.
 */
package core.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager adapter over a list of pages: a subclass makes the page view in
 * {@link #instantiateView(ViewGroup, int)}. A looping adapter (built with {@code true}) lets the
 * pages repeat endlessly in both directions; its positions map to pages by
 * {@link #getPageItem(int)}.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    /**
     * The count reported while looping, which bounds how far the pager can move in either
     * direction.
     */
    private static final int LOOP_COUNT = 100000;

    private final boolean loop;
    private final List<T> pages = new ArrayList<>();

    public BasePagerAdapter() {
        this(false);
    }

    public BasePagerAdapter(boolean loop) {
        this.loop = loop;
    }

    /**
     * The view of the page at the position; use {@link #getPageItem(int)} for its data.
     */
    public abstract View instantiateView(ViewGroup container, int position);

    public void setPages(List<T> pages) {
        this.pages.clear();
        if (pages != null) {
            this.pages.addAll(pages);
        }
        notifyDataSetChanged();
    }

    /**
     * The page data at the position (for a looping adapter any position), or null.
     */
    public T getPageItem(int position) {
        // An empty list or a negative position yields null before any division by the size.
        if (pages.isEmpty() || position < 0) {
            return null;
        }
        // Looping maps by remainder; for example, position 7 over 3 pages gives page 1. A
        // non-looping position past the end yields null.
        int index = loop ? position % pages.size() : position;
        return index < pages.size() ? pages.get(index) : null;
    }

    /**
     * Redraws all pages, e.g. after their data changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (pages.isEmpty()) {
            return 0;
        }
        // One page reports a count of 1 even for a looping adapter.
        return loop && pages.size() > 1 ? LOOP_COUNT : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = instantiateView(container, position);
        // PagerAdapter expects the page view to be in the container when instantiateItem returns.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt on every notify, so refreshed data shows at once.
        return POSITION_NONE;
    }
}
