/*
 * Builds one PopupWindow per instance and fills it again on every show, based on the kind chosen
 * at construction: a list drawn from an ItemSource, a fixed list of coded choices, or the case
 * form of radio groups and check boxes. Each row or button handler updates selected, dismisses the
 * window and then hands over, either to the source's onItemClick or to the listener with the
 * tapped view carrying its values as tags. The selected index and the option visibility live on
 * the instance, so calls to setSelected or setOptionVisibility before show shape the next content.
 */
package com.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrevex.pro.R;

/**
 * Drop-down filters under a list's tab or button.
 * <ul>
 * <li>List of choices ({@link ItemSource}): each row shows a text and a description; a tap closes
 * the popup and tells the source.</li>
 * <li>Case filter (kind {@link #KIND_CASE}, or {@code true}): creator, related order, applying
 * group, review, overdue soon, overdue and shelved. Confirm gives the listener a view carrying
 * the chosen values as tags (R.id.case_creator, relate_order, case_apply_group, review_is_exist,
 * overdue_soon_cb, overdue_cb, hide_case; "" means any).</li>
 * <li>Issuance review status (kind {@link #KIND_NOTARY_CHECK}): a tap gives a view tagged
 * R.id.status_check with the status codes.</li>
 * <li>Order review ({@code false}): a tap gives a view tagged R.id.order_passed ("" all, "1"
 * passed, "0" not passed).</li>
 * </ul>
 */
public class FilterPopup {

    public interface ItemSource {
        int getCount();

        String getText(int position);

        String getDescription(int position);

        void onItemClick(int position);
    }

    /**
     * Kinds are compared only in show. Any value other than the case, check and order kinds falls
     * to the ItemSource list, which is empty when no source was given.
     */
    public static final int KIND_NOTARY_CHECK = 3;
    public static final int KIND_CASE = 4;
    private static final int KIND_ORDER = 5;
    private static final int KIND_LIST = 0;

    /**
     * Runs parallel to CHECK_CODES: the label at index i sends the code string at the same index,
     * so both arrays must keep the same length and order.
     */
    private static final String[] CHECK_LABELS = {"全部", "待受理", "已受理", "不予受理"};
    private static final String[] CHECK_CODES = {"0,1,2,3,33,34,5,62,63,64,71,72,73,92,93", "0",
            "3,33,34,5,62,63,64,71,72,73,92,93", "1,2"};
    /**
     * Runs parallel to ORDER_CODES; index 0 sends the empty string.
     */
    private static final String[] ORDER_LABELS = {"全部", "已通过", "未通过"};
    private static final String[] ORDER_CODES = {"", "1", "0"};

    private final Context context;
    private final int kind;
    private final View.OnClickListener listener;
    private final ItemSource source;
    private final PopupWindow window;
    /**
     * Index of the highlighted row, with -1 meaning none. It indexes the rows of whichever list
     * show builds, and a tap overwrites it, so a reopened popup highlights the last choice.
     */
    private int selected = -1;
    private int optionVisibility = View.VISIBLE;
    /**
     * The review and overdue block of the last built case form, kept so setOptionVisibility can
     * change it while the popup is on screen; it stays null until a case form is built.
     */
    private View optionViews;

    public FilterPopup(Context context, ItemSource source) {
        this(context, KIND_LIST, null, source);
    }

    public FilterPopup(Context context, int kind, View.OnClickListener listener) {
        this(context, kind, listener, null);
    }

    public FilterPopup(Context context, boolean caseFilter, View.OnClickListener listener) {
        this(context, caseFilter ? KIND_CASE : KIND_ORDER, listener, null);
    }

    private FilterPopup(Context context, int kind, View.OnClickListener listener, ItemSource source) {
        this.context = context;
        this.kind = kind;
        this.listener = listener;
        this.source = source;
        // Width matches the parent; the height is set again in show once the content has been
        // measured.
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so the popup takes key and touch input and closes on a
        // tap outside it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * The popup itself, e.g. to listen for it closing.
     */
    public PopupWindow getPopupWindow() {
        return window;
    }

    /**
     * Returns this for chaining. The value only takes effect when show builds rows, and it is an
     * index into the current list, not a code.
     */
    public FilterPopup setSelected(int position) {
        this.selected = position;
        return this;
    }

    /**
     * Shows or hides the review and overdue options of the case filter.
     */
    public void setOptionVisibility(int visibility) {
        this.optionVisibility = visibility;
        // Before the first case form is built there is no view yet; the stored value is then
        // applied when caseFilter creates the block.
        if (optionViews != null) {
            optionViews.setVisibility(visibility);
        }
    }

    public void show(View anchor) {
        View content;
        // Content is rebuilt on every call, so each show reflects the current selection and source
        // data.
        switch (kind) {
            case KIND_CASE:
                content = caseFilter();
                break;
            case KIND_NOTARY_CHECK:
                content = choices(CHECK_LABELS, CHECK_CODES, R.id.status_check);
                break;
            case KIND_ORDER:
                content = choices(ORDER_LABELS, ORDER_CODES, R.id.order_passed);
                break;
            default:
                content = sourceList();
                break;
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        window.setContentView(scroll);
        // Caps the popup at two thirds of the screen height. On a 1920 px high screen max is 1280,
        // so content measuring 1500 px gets a 1280 px window and scrolls, while 900 px content
        // keeps WRAP_CONTENT.
        int max = context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
        // Width may take up to the screen width and height is unbounded, which gives the content's
        // full natural height to compare with max.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        window.setHeight(scroll.getMeasuredHeight() > max ? max : ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAsDropDown(anchor);
    }

    // ------------------------------------------------------------------ kinds

    private View sourceList() {
        LinearLayout column = column();
        // A null source yields zero rows, an empty popup, rather than a failure.
        int count = source == null ? 0 : source.getCount();
        for (int i = 0; i < count; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(16);
            row.setPadding(pad, dp(12), pad, dp(12));
            // The highlighted row's title is drawn blue and the others dark grey.
            TextView text = text(source.getText(i), 14, i == selected ? 0xFF2A81FF : 0xFF212121);
            TextView description = text(source.getDescription(i), 12, 0xFF9E9E9E);
            // Weight 1 with zero width lets the title fill the space left by the description,
            // which keeps its own width at the right end.
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(description);
            final int position = i;
            // selected is written before dismiss so a later show highlights this row; the source
            // is told only after the window is closed.
            row.setOnClickListener(v -> {
                selected = position;
                window.dismiss();
                source.onItemClick(position);
            });
            column.addView(row);
        }
        return column;
    }

    private View choices(String[] labels, String[] codes, int tagKey) {
        LinearLayout column = column();
        for (int i = 0; i < labels.length; i++) {
            TextView row = text(labels[i], 14, i == selected ? 0xFF2A81FF : 0xFF212121);
            int pad = dp(16);
            row.setPadding(pad, dp(12), pad, dp(12));
            final int position = i;
            row.setOnClickListener(v -> {
                selected = position;
                // The code is tagged on the tapped row itself, which is the view the listener
                // receives. For example, tapping the third order row sends tag order_passed "0".
                v.setTag(tagKey, codes[position]);
                window.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
            column.addView(row);
        }
        return column;
    }

    /**
     * Lays out the four groups that are always shown, then the optional block, then the reset and
     * confirm buttons.
     */
    private View caseFilter() {
        LinearLayout column = column();
        int pad = dp(16);
        column.setPadding(pad, dp(8), pad, dp(8));
        // Each group's first button is "全部" (all) and starts checked, so untouched groups send "".
        RadioGroup creator = group(column, "案件创建人", new String[]{"全部", "我创建的", "他人创建的"});
        RadioGroup order = group(column, "关联委托函", new String[]{"全部", "已关联", "未关联"});
        RadioGroup applyGroup = group(column, "申办组", new String[]{"全部", "已申请", "未申请"});
        RadioGroup hidden = group(column, "搁置案件", new String[]{"全部", "已搁置", "未搁置"});

        LinearLayout options = new LinearLayout(context);
        options.setOrientation(LinearLayout.VERTICAL);
        RadioGroup review = group(options, "审查", new String[]{"全部", "有审查", "无审查"});
        CheckBox overdueSoon = new CheckBox(context);
        overdueSoon.setText("即将逾期");
        CheckBox overdue = new CheckBox(context);
        overdue.setText("已逾期");
        options.addView(overdueSoon);
        options.addView(overdue);
        // Applies the visibility stored before this form existed; optionViews is replaced on every
        // build.
        options.setVisibility(optionVisibility);
        optionViews = options;
        column.addView(options);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView reset = text("重置", 15, 0xFF717171);
        TextView confirm = text("确定", 15, 0xFF2A81FF);
        reset.setPadding(pad, dp(12), pad, dp(12));
        confirm.setPadding(pad, dp(12), pad, dp(12));
        buttons.addView(reset);
        buttons.addView(confirm);
        column.addView(buttons);

        RadioGroup[] groups = {creator, order, applyGroup, hidden, review};
        // Reset only returns the widgets to their starting state; it neither closes the popup nor
        // calls the listener.
        reset.setOnClickListener(v -> {
            // Child 0 of each group is its "全部" button, because group adds only buttons to the
            // RadioGroup while the titles go to the parent; checking it unchecks the others.
            for (RadioGroup g : groups) {
                ((RadioButton) g.getChildAt(0)).setChecked(true);
            }
            overdueSoon.setChecked(false);
            overdue.setChecked(false);
        });
        confirm.setOnClickListener(v -> {
            // The codes follow button order: for the creator group, "我创建的" at index 1 sends "1"
            // and "他人创建的" at index 2 sends "2".
            v.setTag(R.id.case_creator, pick(creator, "", "1", "2"));
            v.setTag(R.id.relate_order, pick(order, "", "1", "0"));
            v.setTag(R.id.case_apply_group, pick(applyGroup, "", "1", "0"));
            v.setTag(R.id.hide_case, pick(hidden, "", "1", "0"));
            // Visibility is read at confirm time, so with the block hidden the review and overdue
            // tags are always "" whatever their widgets show.
            boolean showOptions = optionVisibility == View.VISIBLE;
            v.setTag(R.id.review_is_exist, showOptions ? pick(review, "", "1", "0") : "");
            v.setTag(R.id.overdue_soon_cb, showOptions && overdueSoon.isChecked() ? "1" : "");
            v.setTag(R.id.overdue_cb, showOptions && overdue.isChecked() ? "1" : "");
            window.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return column;
    }

    /**
     * Adds a title and a horizontal RadioGroup to parent and returns the group. The title is not a
     * child of the group, so button indexes start at 0.
     */
    private RadioGroup group(LinearLayout parent, String title, String[] labels) {
        parent.addView(text(title, 13, 0xFF717171));
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            // A unique id per button lets the group report its checked button, which pick reads
            // back by id.
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            group.addView(button);
            if (i == 0) {
                button.setChecked(true);
            }
        }
        parent.addView(group);
        return group;
    }

    private static String pick(RadioGroup group, String... values) {
        // With no button checked the id is -1, findViewById finds nothing, indexOfChild gives -1,
        // and the result falls back to values[0].
        int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        // An index past the given values also falls back to values[0].
        return index >= 0 && index < values.length ? values[index] : values[0];
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        return column;
    }

    private TextView text(CharSequence text, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels rounded to the nearest pixel: dp(12) at density 2.625 is 31.5 +
        // 0.5, giving 32.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
