/*
 * Caches each row's child views by id in a SparseArray, so findViewById runs at most once per id
 * for each holder. The typed getters go through the same cache.
 */
package com.common.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of {@link app.common.adapter.BaseAdapter}: finds the row's child views by id and
 * keeps them, so each lookup is done once per row.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The child view with the id (the row itself for its own id), or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.getId() == id ? itemView : itemView.findViewById(id);
            // An id that is not found is not cached, so it is searched for again on every call.
            if (view != null) {
                views.put(id, view);
            }
        }
        // The cast is unchecked; asking for the wrong type fails with a ClassCastException where
        // the caller assigns the result.
        return (T) view;
    }

    public TextView getTextView(@IdRes int id) {
        return getView(id);
    }

    public ImageView getImageView(@IdRes int id) {
        return getView(id);
    }
}
