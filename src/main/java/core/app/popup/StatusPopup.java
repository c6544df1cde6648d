/*
 * Shows a fixed list of case statuses as a drop-down built with PopupLists; no data is loaded.
 * show turns the stored key into a row index for the highlight, and a pick reports only the row
 * index. Callers turn that index back into a key or label through keyAt and labelAt. Because the
 * list is short, its height is not capped.
 */
package core.app.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Drop-down of the case statuses for the case list filter. Position i stands for the status
 * {@link #keyAt(int)} ("" for all) labelled {@link #labelAt(int)}.
 */
public class StatusPopup {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    /**
     * KEYS and LABELS are parallel arrays; a position must lie between 0 and 4 or keyAt and
     * labelAt throw.
     */
    private static final String[] KEYS = {"", "0", "1", "4", "3"};
    private static final String[] LABELS = {"全部", "待取证", "取证中", "取证成功", "已终止"};

    private final Activity activity;
    private String selectedKey;
    private OnSelectListener listener;
    private Runnable onDismiss;

    public StatusPopup(Activity activity) {
        this.activity = activity;
    }

    public static String keyAt(int position) {
        return KEYS[position];
    }

    public static String labelAt(int position) {
        return LABELS[position];
    }

    public StatusPopup setSelectedKey(String key) {
        this.selectedKey = key;
        return this;
    }

    public StatusPopup setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs when the popup closes, picked or not.
     */
    public StatusPopup setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public void show(View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int selected = 0;
        for (int i = 0; i < KEYS.length; i++) {
            // A null key is matched as "", so it highlights the first row; a key not in the list
            // also leaves row 0 highlighted.
            if (TextUtils.equals(KEYS[i], selectedKey == null ? "" : selectedKey)) {
                selected = i;
            }
        }
        LinearLayout column = PopupLists.column(activity);
        PopupWindow window = PopupLists.window(column);
        // A pick does not update selectedKey; the caller has to call setSelectedKey again for the
        // next show to highlight the new row.
        PopupLists.fill(column, LABELS, selected, position -> {
            if (listener != null) {
                listener.onSelect(position);
            }
            window.dismiss();
        });
        window.setOnDismissListener(() -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        window.showAsDropDown(anchor);
    }
}
