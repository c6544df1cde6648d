/*
 * Holds an array of labels and a click listener; each show() builds a fresh modal ListPopupWindow
 * anchored to the view, and a tap dismisses it before forwarding the click.
 */
package app.core.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

/**
 * A drop-down list of texts under the anchor; a tap closes it and reports the position.
 */
public class ListPopup {

    private final Context context;
    /**
     * Never null: setItems turns null into an empty array, which show() treats as nothing to show.
     */
    private String[] items = new String[0];
    private AdapterView.OnItemClickListener listener;

    public ListPopup(Context context) {
        this.context = context;
    }

    public ListPopup setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        return this;
    }

    public ListPopup setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        // With no context or no items nothing appears, so the listener is never called.
        if (context == null || items.length == 0) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        // The list's own parent, view, position and id are forwarded, so the position indexes
        // items directly.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
    }
}
