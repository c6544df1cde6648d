/*
 * Builds an AppCompatDialog in code: an optional title and message, a RecyclerView of the items,
 * and a cancel/confirm button row. Picks are kept in checked as positions into items. setItems
 * seeds them from StepBean.isSelected, taps change them, getSelected reads them back in list order
 * and onConfirm writes them back to the StepBeans. Call the chained setters before show(), because
 * buildView reads the fields once, when the dialog is built. Button listeners get this object as
 * their DialogInterface, so a listener can call getSelected on it.
 */
package core.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.adapter.ViewHolder;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

import app.common.adapter.BaseAdapter;
import common.util.ToastUtils;

/**
 * A dialog listing items (shown by their toString, e.g. a StepBean's title) to pick one or,
 * with {@link #setMultiSelect(boolean)}, several. The confirm button's listener gets this dialog,
 * whose {@link #getSelected()} gives the picked items. With {@link #setOnItemClickListener} a tap
 * on an item closes the dialog and reports the item's position instead.
 * StepBean items start checked when their isSelected is set, and confirming writes the choice back
 * to isSelected.
 */
public class SelectDialog implements DialogInterface {

    /**
     * Replaced by the resolved Activity in show(Context); it stays null after the no-argument
     * constructor until then.
     */
    private Context context;
    private CharSequence title;
    private CharSequence message;
    /**
     * The dialog's own copy of the caller's list. The positions in checked point into it, so
     * setItems resets both together.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Boxed positions kept in tap order; getSelected still reports them in list order.
     */
    private final List<Integer> checked = new ArrayList<>();
    private boolean multiSelect;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Applied to the dialog only at show time, so changing it later has no effect on a dialog
     * already open.
     */
    private boolean cancelable = true;
    private ItemText itemText;
    /**
     * A new dialog is created on every show and kept here for dismiss and cancel; it is null until
     * the first show.
     */
    private AppCompatDialog dialog;

    /**
     * The text shown for a StepBean item (other items show their toString).
     */
    public interface ItemText {
        CharSequence textOf(StepBean item);
    }

    /**
     * With this constructor show() has no context, so it falls back to App.getCurrentActivity().
     * The title stays null, so no title row is built.
     */
    public SelectDialog() {
    }

    public SelectDialog(Context context, CharSequence title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Clears the picks, then checks every StepBean whose isSelected is set; other item types
     * always start unchecked. Example: items [A(selected), "x", B(selected)] give checked [0, 2].
     * A null list leaves the dialog empty. Call this before show, because the list on screen is a
     * copy taken when the view is built.
     */
    public SelectDialog setItems(List<?> items) {
        this.items.clear();
        this.checked.clear();
        if (items != null) {
            this.items.addAll(items);
            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.get(i);
                if (item instanceof StepBean && ((StepBean) item).isSelected) {
                    checked.add(i);
                }
            }
        }
        return this;
    }

    public SelectDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * In single mode a tap replaces the pick; in multi mode a tap toggles that position.
     */
    public SelectDialog setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /**
     * Confirm button; null text shows "确定". Confirming with nothing picked shows a tip and keeps
     * the dialog open.
     */
    public SelectDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Cancel button; null text shows "取消", a null listener just closes the dialog.
     */
    public SelectDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public SelectDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public SelectDialog setItemText(ItemText itemText) {
        this.itemText = itemText;
        return this;
    }

    /**
     * This listener fires only while no positive listener is set. In that case a tap closes the
     * dialog and the button row is left out. With a positive listener set, taps only check items
     * and this listener is never called.
     */
    public SelectDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * The picked items in list order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelected() {
        // Walks items rather than checked, so the order follows the list: tapping positions 3 then
        // 1 returns items 1 and 3.
        List<T> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked.contains(i)) {
                result.add((T) items.get(i));
            }
        }
        return result;
    }

    /**
     * The first picked item, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getSelectedItem() {
        // First in list order, not the first one tapped.
        List<Object> selected = getSelected();
        return selected.isEmpty() ? null : (T) selected.get(0);
    }

    /**
     * The plain text (toString) of the first picked item, or null.
     */
    public String getSelectedText() {
        Object item = getSelectedItem();
        return item == null ? null : item.toString();
    }

    public void show() {
        show(context);
    }

    public void show(Context context) {
        // A non-Activity context, or the null that show() passes after the no-argument
        // constructor, falls back to the app's current activity. If there is no activity, or it is
        // finishing, nothing is shown and no error is raised.
        Activity activity = context instanceof Activity ? (Activity) context : App.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.context = activity;
        dialog = new AppCompatDialog(activity);
        dialog.supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(buildView(activity));
        dialog.setCancelable(cancelable);
        dialog.show();
        if (dialog.getWindow() != null) {
            // The width is set once the dialog is showing: 85% of the screen, so a 1080 px screen
            // gives 918 px, while the height wraps the content.
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void dismiss() {
        // Guarded so a second call does nothing, for example when a listener dismisses again after
        // onConfirm already did.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private View buildView(Activity activity) {
        int pad = dp(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad, 0, dp(activity, 4));

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(activity, title, 17, 0xFF212121);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, 0, pad, dp(activity, 8));
            root.addView(titleView);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = text(activity, message, 14, 0xFF717171);
            messageView.setPadding(pad, 0, pad, dp(activity, 8));
            root.addView(messageView);
        }

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        BaseAdapter<Object> adapter = new BaseAdapter<Object>() {
            @Override
            public View createItemView(ViewGroup parent, int viewType) {
                // Always the plain row style; the tag style is used only by ItemAdapter.
                return itemView(parent.getContext(), false);
            }

            @Override
            public void bindItem(ViewHolder holder, Object item, int position) {
                // When an ItemText is set, StepBeans show its text. Other items, and every item
                // when no ItemText is set, show their own toString through bindText.
                Object shown = item instanceof StepBean && itemText != null ? itemText.textOf((StepBean) item) : item;
                bindText(holder, shown, false, checked.contains(position));
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates checked, or in tap-to-pick mode closes the dialog and reports the tap.
                // It then redraws every row so the old and the new check mark both refresh.
                onItemTapped(view, position);
                notifyDataSetChanged();
            }
        };
        // A copy, so later changes to items do not reach the adapter of a dialog already built.
        adapter.setData(new ArrayList<>(items));
        list.setAdapter(adapter);
        // More than 8 items caps the list at half the screen height, e.g. 1200 px on a 2400 px
        // screen, and the list scrolls; 8 or fewer items just wrap.
        int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.5f);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                items.size() > 8 ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(list, listParams);

        // The button row is left out only in tap-to-pick mode, meaning an item listener is set and
        // no positive listener is.
        if (itemClickListener == null || positiveListener != null) {
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setGravity(Gravity.END);
            TextView cancel = button(activity, TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
            // Closes the dialog first, then calls the listener with BUTTON_NEGATIVE; without a
            // listener the tap only closes it.
            cancel.setOnClickListener(v -> {
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            TextView ok = button(activity, TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
            ok.setOnClickListener(v -> onConfirm());
            buttons.addView(cancel);
            buttons.addView(ok);
            root.addView(buttons);
        }
        return root;
    }

    private void onItemTapped(View view, int position) {
        // Tap-to-pick mode: close the dialog, then pass the position as both position and id, with
        // a null parent.
        if (itemClickListener != null && positiveListener == null) {
            dismiss();
            itemClickListener.onItemClick(null, view, position, position);
            return;
        }
        // Boxed so that remove(Object) removes this value; remove(int) would remove by index
        // instead. Example: with checked [5, 1], tapping 1 removes the value 1 and leaves [5], not
        // the element at index 1.
        Integer index = position;
        if (multiSelect) {
            // remove returns false when the position was not checked, so this single call both
            // unchecks an item and detects a new pick.
            if (!checked.remove(index)) {
                checked.add(index);
            }
        } else {
            checked.clear();
            checked.add(index);
        }
    }

    private void onConfirm() {
        // Nothing is written back and no listener runs until at least one item is checked.
        if (checked.isEmpty()) {
            ToastUtils.show("请选择");
            return;
        }
        // Every StepBean has isSelected set or cleared, so items unchecked in the dialog lose
        // their flag too.
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof StepBean) {
                ((StepBean) item).isSelected = checked.contains(i);
            }
        }
        // checked is left unchanged, so the listener can still read getSelected after the dismiss.
        dismiss();
        if (positiveListener != null) {
            positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private static TextView text(Context context, CharSequence text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private static TextView button(Context context, CharSequence text) {
        TextView view = text(context, text, 15, 0xFF1976D2);
        int p = dp(context, 12);
        // The horizontal padding is one and a half times the vertical: p = 36 px gives 54 px left
        // and right.
        view.setPadding(p + p / 2, p, p + p / 2, p);
        return view;
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 + 0.5, cut to 26 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static View itemView(Context context, boolean tags) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tags ? 13 : 15);
        view.setTextColor(0xFF212121);
        // bindText looks the text up by this id, so the TextView it finds is the row view itself.
        view.setId(android.R.id.text1);
        // Tag style has smaller text on a grey rounded background with margins, sized to its text
        // for a wrapping layout; otherwise the view is a full-width list row.
        if (tags) {
            int h = dp(context, 10);
            int v = dp(context, 4);
            view.setPadding(h, v, h, v);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(context, 12));
            bg.setColor(0xFFEFEFEF);
            view.setBackground(bg);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(v, v, v, v);
            view.setLayoutParams(lp);
        } else {
            int p = dp(context, 16);
            view.setPadding(p, dp(context, 12), p, dp(context, 12));
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    private static void bindText(ViewHolder holder, Object item, boolean tags, boolean checked) {
        TextView view = holder.getTextView(android.R.id.text1);
        String text = item == null ? "" : item.toString();
        // Tags never show a check mark or change colour.
        if (tags) {
            view.setText(text);
            return;
        }
        // Checked rows get a check mark prefix and the accent colour. The colour is also set back
        // for unchecked rows because RecyclerView reuses row views.
        view.setText(checked ? "\u2713 " + text : text);
        view.setTextColor(checked ? 0xFF1976D2 : 0xFF212121);
    }

    /**
     * Shows StepBeans by their title: as list rows whose check mark follows isSelected, or (tags)
     * as small rounded labels for a wrapping layout.
     */
    public static class ItemAdapter extends BaseAdapter<StepBean> {
        /**
         * Used only for its context.
         */
        private final LayoutInflater inflater;
        private final boolean tags;

        public ItemAdapter(LayoutInflater inflater, boolean tags) {
            this.inflater = inflater;
            this.tags = tags;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return itemView(inflater.getContext(), tags);
        }

        @Override
        public void bindItem(ViewHolder holder, StepBean item, int position) {
            // Here the check mark follows the bean's own isSelected, not the checked list of a
            // dialog.
            bindText(holder, item, tags, item != null && item.isSelected);
        }
    }
}
