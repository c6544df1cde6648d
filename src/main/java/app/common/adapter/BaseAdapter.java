/*
 * Base RecyclerView adapter that keeps its rows in a list and can add one trailing "no more" row.
 * A subclass supplies the row view and fills it; this class wraps the view in a ViewHolder and
 * turns taps into onItemClick with the adapter position at tap time. Every data change (setData,
 * addData, updateData, removeItem, setShowNoMore) ends in notifyDataSetChanged, so all rows are
 * redrawn. getItemCount counts the extra row, and getItem maps its position to null.
 */
package app.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. A subclass gives the row view in
 * {@link #createItemView(ViewGroup, int)} and fills it in {@link #bindItem(ViewHolder, Object, int)};
 * a tap on a row calls {@link #onItemClick(AdapterView, View, int, long)} with the row view and its
 * position (parent is null). Positions are adapter positions; {@link #getItem(int)} maps them to
 * items.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder>
        implements AdapterView.OnItemClickListener {

    /**
     * The items shown; never null.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * View type of the trailing "no more" row shown after the items by
     * {@link #setShowNoMore(boolean)}; its item is null.
     */
    public static final int TYPE_NO_MORE = 1001;

    /**
     * Whether the extra row at index items.size() exists; change it only through setShowNoMore so
     * the notify call is not skipped.
     */
    private boolean showNoMore;

    /**
     * The row view for the view type; parent is the RecyclerView.
     */
    public View createItemView(ViewGroup parent, int viewType) {
        // The default throws, so a subclass that does not override this fails on the first row
        // instead of showing blank rows.
        throw new IllegalStateException(getClass().getName() + " gives no row view");
    }

    /**
     * Fills the row with the item of the position.
     */
    public void bindItem(ViewHolder holder, T item, int position) {
    }

    /**
     * A tap on the row at position; does nothing by default.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType);
        // A null view is rejected here because a ViewHolder cannot be built without one.
        if (view == null) {
            throw new IllegalStateException(getClass().getName() + " gives no row view for type " + viewType);
        }
        ViewHolder holder = new ViewHolder(view);
        // The position is read when the tap happens rather than captured at creation, because the
        // same holder is reused for different rows.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or before layout catches up with a
            // data change; the no-more row is skipped so subclasses never get a tap with no item
            // behind it.
            if (position != RecyclerView.NO_POSITION && !isNoMoreRow(position)) {
                onItemClick(null, v, position, getItemId(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // For the no-more row the position equals items.size(), so getItem returns null and
        // bindItem receives a null item.
        bindItem(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        // For example 20 items with showNoMore give 21 rows, the last one at position 20.
        return items.size() + (showNoMore ? 1 : 0);
    }

    /**
     * {@link #TYPE_NO_MORE} for the trailing "no more" row, else the default type.
     */
    @Override
    public int getItemViewType(int position) {
        // super returns 0 for every position, so all ordinary rows share view type 0.
        return isNoMoreRow(position) ? TYPE_NO_MORE : super.getItemViewType(position);
    }

    /**
     * True adds one row after the items, of view type {@link #TYPE_NO_MORE} (the subclass gives
     * its view in createItemView and gets a null item in bindItem); taps on it are not reported.
     * Paged lists show it once the last page is loaded.
     */
    public void setShowNoMore(boolean show) {
        // Only a real change notifies, so calling this after every page load does not redraw an
        // unchanged list.
        if (showNoMore != show) {
            showNoMore = show;
            notifyDataSetChanged();
        }
    }

    private boolean isNoMoreRow(int position) {
        // The trailing row sits exactly one past the last item.
        return showNoMore && position == items.size();
    }

    /**
     * The item at the position, or null when there is none.
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * The shown list itself: changes to it show after a notify call.
     */
    public List<T> getData() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Shows these items (none for null). A modifiable ArrayList is kept as it is, so later changes
     * of the caller's list show after a notify call; other collections are copied.
     */
    @SuppressWarnings("unchecked")
    public void setData(Collection<? extends T> data) {
        // An ArrayList argument becomes the adapter's own list without copying, so addData and
        // removeItem later change the caller's list as well; null gives a new empty list.
        items = data instanceof ArrayList ? (List<T>) data : data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @SafeVarargs
    public final void setData(T... data) {
        // Arrays.asList is fixed-size; wrapping it in an ArrayList keeps the items growable for
        // addData and removeItem, and setData then keeps that list as is.
        setData(data == null ? null : new ArrayList<>(Arrays.asList(data)));
    }

    /**
     * Appends the items.
     */
    public void addData(Collection<? extends T> data) {
        // A null or empty page returns before notifying, so appending an empty last page does not
        // redraw the list.
        if (data == null || data.isEmpty()) {
            return;
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    @SafeVarargs
    public final void addData(T... data) {
        if (data != null) {
            // Only a null array is ignored; a null element is added as a null item.
            addData(Arrays.asList(data));
        }
    }

    /**
     * A paged load: append adds the page, otherwise it replaces the items.
     */
    public void updateData(Collection<? extends T> data, boolean append) {
        // For example page 1 with append false replaces the items, page 2 with append true adds
        // after them.
        if (append) {
            addData(data);
        } else {
            setData(data);
        }
    }

    /**
     * Removes the item at the position; an invalid position does nothing.
     */
    public void removeItem(int position) {
        // The bound is items.size(), so the no-more row position is ignored as well.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }
}
