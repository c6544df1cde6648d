/*
 * Shows a modal drop-down under an anchor view, one row per Item with its icon left of its text,
 * and passes the tapped row to the caller's listener after the popup closes. setItems fills the
 * popup's own list and must run before show. Each show builds a new ListPopupWindow and adapter
 * over that list, so the position reported is the entry's index in it.
 */
package com.core.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of a screen: a drop-down of entries with an icon and a text under the anchor. A
 * tap closes it and reports the entry's position to the listener.
 */
public class MenuPopup {

    /**
     * A menu entry; iconId also identifies the entry.
     */
    public static class Item {
        public final int iconId;
        public final String text;

        public Item(int iconId, String text) {
            this.iconId = iconId;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final Activity activity;
    private final AdapterView.OnItemClickListener listener;
    private final List<Item> items = new ArrayList<>();

    public MenuPopup(Activity activity, AdapterView.OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The list is cleared before copying, so a second call replaces the entries instead of adding
     * to them, and later changes to the caller's list do not reach the menu; null leaves the menu
     * empty, and show then does nothing.
     */
    public MenuPopup setItems(List<Item> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    public void show(View anchor) {
        // A finishing activity can no longer host the popup's window, and an empty list would only
        // open an empty box.
        if (activity == null || activity.isFinishing() || items.isEmpty()) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        // 160 dp converted to pixels and truncated: density 2.625 gives 420.
        popup.setWidth((int) (160 * density));
        popup.setAdapter(new ArrayAdapter<Item>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // An iconId of 0 means no drawable, so the row shows text only.
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).iconId, 0, 0, 0);
                view.setCompoundDrawablePadding((int) (10 * density));
                return view;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // Closed before the callback, so the listener can open another window or finish the
            // activity while this popup is not still showing.
            popup.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
    }
}
