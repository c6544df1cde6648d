/*
 * Shows a fixed list of material kinds in a modal drop-down under an anchor and reports the tapped
 * kind to an OnItemSelectListener. TYPES is one shared list in a fixed order, and the adapter
 * shows it in that order. The clicked position therefore indexes TYPES directly, and the listener
 * gets both the index and the TypeItem, whose code is the value callers send on.
 */
package com.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.Arrays;
import java.util.List;

import lib.widget.popup.OnItemSelectListener;
import lib.widget.popup.PopupItem;

/**
 * Drop-down of the kinds of material that can be uploaded for a site record (ID card front and
 * back, business licence, power of attorney, other); each kind has the code the server expects.
 */
public class TypePopup {

    /**
     * A kind of material with its code.
     */
    public static class TypeItem extends PopupItem {
        private final int code;

        public TypeItem(String text, int code) {
            super(text);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The order matters: positions 0 to 4 carry codes 1 to 5, and the click handler relies on
     * adapter positions matching this list. Arrays.asList gives a fixed-size list, so add or
     * remove would throw.
     */
    private static final List<TypeItem> TYPES = Arrays.asList(
            new TypeItem("身份证正面", 1),
            new TypeItem("身份证反面", 2),
            new TypeItem("营业执照", 3),
            new TypeItem("委托书", 4),
            new TypeItem("其他材料", 5));

    private final Activity activity;
    private final OnItemSelectListener listener;

    public TypePopup(Activity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void showAt(View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, TYPES));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) {
                listener.onSelected(position, TYPES.get(position));
            }
        });
        popup.show();
    }
}
