/*
 * Builds its whole view in show() from the lists the builder setters fill, and rebuilds it after a
 * group is removed. Each field writes straight into its CaseVarValueBean, so the beans passed to
 * addGroup hold the typed values while the dialog is open and afterwards; getGroups returns that
 * same list. The three group lists are parallel by index and change together. Button listeners are
 * called with this dialog and decide when to dismiss it.
 */
package lib.core.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A form dialog over case variable groups: one field per value, typed into the value's varValue
 * as the user writes (date values open a date picker). The buttons do not close it; their
 * listeners get this dialog, read {@link #getGroups()} and close it with dismiss().
 */
public class FormDialog extends AppCompatDialog {

    private final CharSequence title;
    private CharSequence hint;
    private boolean hintHighlighted;
    private boolean editable = true;
    private final List<CaseVarGroupBean.GroupBean> groups = new ArrayList<>();
    /**
     * groupTitles and groupRemovable hold one flag for each entry of groups at the same index;
     * every add and remove must touch all three lists.
     */
    private final List<Boolean> groupTitles = new ArrayList<>();
    private final List<Boolean> groupRemovable = new ArrayList<>();
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public FormDialog(Context context, CharSequence title) {
        super(context);
        this.title = title;
        // Requested in the constructor, before show sets any content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A line of explanation above the fields; highlighted shows it in red.
     */
    public FormDialog setHint(boolean highlighted, CharSequence hint) {
        this.hintHighlighted = highlighted;
        this.hint = hint;
        return this;
    }

    /**
     * False keeps the set of groups fixed (removable groups cannot be dropped); the fields stay
     * editable.
     */
    public FormDialog setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * Adds the groups of a grouped variable; showTitle shows each group's name above its fields,
     * removable (only when editable) lets the user drop the group.
     */
    public FormDialog addGroup(boolean showTitle, CaseVarGroupBean group, boolean removable) {
        // Each sub-group in group.list becomes its own entry with the same flags; a null group or
        // a null list adds nothing.
        if (group != null && group.list != null) {
            for (CaseVarGroupBean.GroupBean g : group.list) {
                groups.add(g);
                groupTitles.add(showTitle);
                groupRemovable.add(removable);
            }
        }
        return this;
    }

    /**
     * The groups with the values as typed.
     */
    public List<CaseVarGroupBean.GroupBean> getGroups() {
        // The live list, not a copy; its beans are the ones passed to addGroup, edited in place.
        return groups;
    }

    public FormDialog setPositive(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public FormDialog setNegative(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    @Override
    public void show() {
        // The content is built here, so setters called before show take effect; each show rebuilds
        // the view from the current beans.
        setContentView(buildView());
        super.show();
        if (getWindow() != null) {
            // The width is 90% of the screen width, e.g. 972 pixels on a 1080-pixel screen; the
            // height wraps the content.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View buildView() {
        Context context = getContext();
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(4));
        TextView titleView = text(title, 17, 0xFF212121);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        // An empty or null hint adds no view.
        if (!TextUtils.isEmpty(hint)) {
            TextView hintView = text(hint, 14, hintHighlighted ? 0xFFFF5A5A : 0xFF717171);
            hintView.setPadding(0, dp(8), 0, dp(8));
            root.addView(hintView);
        }
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < groups.size(); i++) {
            CaseVarGroupBean.GroupBean group = groups.get(i);
            // A group name shows only when the group's flag is set and the name is not empty.
            if (groupTitles.get(i) && !TextUtils.isEmpty(group.groupName)) {
                TextView name = text(group.groupName, 15, 0xFF212121);
                name.setPadding(0, dp(8), 0, dp(4));
                fields.addView(name);
            }
            if (editable && groupRemovable.get(i)) {
                TextView remove = button("删除该组");
                // The index is captured per row; after a removal the later entries shift, which is
                // why the whole view is rebuilt at once with fresh indexes.
                final int index = i;
                remove.setOnClickListener(v -> {
                    groups.remove(index);
                    groupTitles.remove(index);
                    groupRemovable.remove(index);
                    // Typed values survive the rebuild because they already live in the beans.
                    setContentView(buildView());
                });
                fields.addView(remove);
            }
            if (group.list != null) {
                for (CaseVarValueBean value : group.list) {
                    fields.addView(field(value));
                }
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(fields);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // An empty text falls back to the default label.
        TextView cancel = button(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
        cancel.setOnClickListener(v -> {
            if (negativeListener != null) {
                // With a listener the dialog stays open until the listener calls dismiss, e.g.
                // after checking getGroups(); without one the button just closes the dialog.
                negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            } else {
                dismiss();
            }
        });
        TextView ok = button(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
        ok.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        return root;
    }

    private View field(CaseVarValueBean value) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, dp(4), 0, dp(4));
        row.addView(text(label(value), 13, 0xFF717171));
        EditText input = new EditText(context);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Prefills the field with the bean's current value.
        input.setText(value.varValue);
        input.setHint("请输入" + label(value));
        if (CaseVarBean.TYPE_DATE.equals(value.varType)) {
            // Date fields take no focus, so no keyboard opens; a tap opens the picker, which is
            // the only thing that writes their value.
            input.setFocusable(false);
            input.setHint("请选择" + label(value));
            input.setOnClickListener(v -> pickDate(input, value));
        } else {
            if (CaseVarBean.TYPE_NUMBER.equals(value.varType)) {
                // Number fields get the number keypad; the value is still stored as text.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the trimmed text, so the bean always matches the field
                    // without its outer spaces.
                    value.varValue = s.toString().trim();
                }
            });
        }
        row.addView(input);
        return row;
    }

    private void pickDate(EditText input, CaseVarValueBean value) {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date, not on the field's current value.
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            // The picker's month starts at 0, hence the +1; month 0 and day 5 give -01-05 after
            // the four-digit year.
            value.varValue = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
            // The date field has no text watcher, so the bean is set directly on the line above.
            input.setText(value.varValue);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The value's name, or for the express fields that come without one the name of their code.
     */
    private static String label(CaseVarValueBean value) {
        if (!TextUtils.isEmpty(value.varName)) {
            return value.varName;
        }
        // A null code becomes empty, because a switch on a null String throws
        // NullPointerException.
        String code = value.varCode == null ? "" : value.varCode;
        switch (code) {
            case CaseVarBean.VAR_CODE_EXPRESS:
                return "运单号码";
            case CaseVarBean.VAR_CODE_EXPRESS_COMPANY:
                return "快递公司";
            case CaseVarBean.VAR_CODE_EXPRESS_TIME:
                return "收货时间";
            case CaseVarBean.VAR_CODE_EXPRESS_MOBILE:
            case CaseVarBean.VAR_CODE_EXPRESS_MOBILE2:
                return "收货人手机号码";
            default:
                // An unknown code, or an empty one, is shown as it is.
                return code;
        }
    }

    private TextView text(CharSequence text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private TextView button(CharSequence text) {
        // Buttons are plain text views with padding, not Button widgets.
        TextView view = text(text, 15, 0xFF2A81FF);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 13 dp at density 1.5 is
        // 19.5, which gives 20.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
