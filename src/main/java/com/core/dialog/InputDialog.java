/*
 * Builds a dialog with one text field whose options are stored by chained setters and applied
 * once, on the first show(). That call builds the views from a layout or in code, binds the
 * buttons, then configures the field in setupInput. Only setInput reaches a field that is already
 * built; field options set after the first show are not applied. Confirm validates the text,
 * closes the dialog and calls the positive listener. Cancel closes it and calls the negative
 * listener; both pass this dialog so the listener can read getInputText().
 */
package com.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.telrevex.pro.R;

import java.util.ArrayList;
import java.util.List;

import common.util.ToastUtils;

/**
 * A dialog with a title, one text field and confirm / cancel buttons. The buttons' listeners get
 * this dialog, so they read the text with {@code ((InputDialog) dialog).getInputText()}.
 * <p>Confirm checks the input first (not empty when {@link #setRequired(boolean)}), then closes
 * the dialog and calls its listener. Cancel closes the dialog and calls its listener.
 * <p>The views are built in code; with {@link #setLayout(int)} they come from the layout instead:
 * title (in layoutTitle), input (EditText), btnOk, btnCancel and, when present, tvContentTitle
 * (counter).
 */
public class InputDialog extends AppCompatDialog {

    private CharSequence title;
    private CharSequence inputText;
    private CharSequence hint;
    /**
     * -1, or any value up to 0, means no limit; only a positive value adds the length filter.
     */
    private int maxLength = -1;
    private String maxLengthTip;
    private boolean multiLine;
    private boolean showCounter;
    private boolean editable = true;
    private boolean required;
    /**
     * 0 keeps the button's default colour.
     */
    private int confirmColor;
    /**
     * 0 builds the views in code instead of inflating a layout.
     */
    private int layoutId;
    /**
     * The caller's filters, in the order they were added; the length filter is appended after them
     * during setup.
     */
    private final List<InputFilter> filters = new ArrayList<>();

    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Null until the first show, which also makes it the marker that the content is built.
     */
    private EditText inputView;
    private TextView counterView;

    public InputDialog(Context context, CharSequence title) {
        this(context, title, 0);
    }

    public InputDialog(Context context, CharSequence title, int themeResId) {
        super(context, themeResId);
        this.title = title;
        // Requested here, before show() sets the content view, because Android requires window
        // features to be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The starting text (cursor at its end) and the hint of the field.
     */
    public InputDialog setInput(CharSequence text, CharSequence hint) {
        this.inputText = text;
        this.hint = hint;
        // Once the field is built it is updated directly; before that the values wait for
        // setupInput.
        if (inputView != null) {
            inputView.setText(text);
            inputView.setHint(hint);
        }
        return this;
    }

    /**
     * At most max characters; typing more keeps the first max and shows the tip.
     */
    public InputDialog setMaxLength(int max, String tip) {
        this.maxLength = max;
        this.maxLengthTip = tip;
        return this;
    }

    public InputDialog setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        return this;
    }

    /**
     * Shows "count/max" under the field.
     */
    public InputDialog showCounter(boolean show) {
        this.showCounter = show;
        return this;
    }

    /**
     * False shows the text read-only.
     */
    public InputDialog setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    /**
     * True keeps the dialog open with a tip when confirm is tapped on an empty field.
     */
    public InputDialog setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public InputDialog setInputFilter(InputFilter filter) {
        // A null filter is ignored.
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    /**
     * The text colour of the confirm button.
     */
    public InputDialog setConfirmColor(int color) {
        this.confirmColor = color;
        return this;
    }

    public InputDialog setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public InputDialog setCanCancel(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public InputDialog setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Confirm button; null text shows "确定".
     */
    public InputDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Cancel button; null text shows "取消".
     */
    public InputDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * The text typed in, trimmed; "" when empty.
     */
    public String getInputText() {
        // Before the first show the stored starting text is used; in either case "  ab " gives
        // "ab".
        CharSequence text = inputView != null ? inputView.getText() : inputText;
        return text == null ? "" : text.toString().trim();
    }

    @Override
    public void show() {
        // Content and field are set up only once; later shows reuse the views and keep the typed
        // text.
        if (inputView == null) {
            setContentView(layoutId != 0 ? inflateLayout() : buildViews());
            setupInput();
        }
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Applied after super.show() on every show, at 85% of the screen width; for example,
            // 1080 px gives 918.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (editable) {
                // The keyboard is requested only when the field is editable.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    // ------------------------------------------------------------------ views

    private View inflateLayout() {
        // Inflated with no parent; the dialog receives the root through setContentView.
        View root = LayoutInflater.from(getContext()).inflate(layoutId, null, false);
        TextView titleView = root.findViewById(R.id.title);
        // In a custom layout the title, title layout, counter and buttons are optional; only the
        // input view is required, and setupInput checks for it.
        if (titleView != null) {
            titleView.setText(title);
        }
        View titleLayout = root.findViewById(R.id.layoutTitle);
        if (titleLayout != null) {
            titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        inputView = root.findViewById(R.id.input);
        counterView = root.findViewById(R.id.tvContentTitle);
        bindButtons(root.findViewById(R.id.btnOk), root.findViewById(R.id.btnCancel));
        // A btn_single view, when present, is always hidden, so only the two bound buttons show.
        View single = root.findViewById(R.id.btn_single);
        if (single != null) {
            single.setVisibility(View.GONE);
        }
        Window window = getWindow();
        if (window != null) {
            // The transparent window lets the layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return root;
    }

    private View buildViews() {
        Context context = getContext();
        // All sizes go through dp(), so they scale with screen density.
        int pad = dp(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xFF212121);
        titleView.setGravity(Gravity.CENTER);
        // An empty title hides the title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        inputView = new EditText(context);
        inputView.setId(R.id.input);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.topMargin = dp(12);
        root.addView(inputView, inputParams);

        // Always built, but shown only when showCounter is set; setupInput decides.
        counterView = new TextView(context);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        counterView.setTextColor(0xFF9E9E9E);
        counterView.setGravity(Gravity.END);
        root.addView(counterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        TextView cancel = buttonView(context);
        TextView ok = buttonView(context);
        // Cancel is added first, so with end gravity the confirm button sits at the far right.
        buttons.addView(cancel);
        buttons.addView(ok);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(8);
        root.addView(buttons, buttonsParams);
        bindButtons(ok, cancel);
        return root;
    }

    private TextView buttonView(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(0xFF1976D2);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    private void bindButtons(TextView ok, TextView cancel) {
        // A custom layout may lack either button; a missing button is simply not bound.
        if (ok != null) {
            // Empty text, not only null, falls back to the default label.
            ok.setText(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
            if (confirmColor != 0) {
                ok.setTextColor(confirmColor);
            }
            ok.setOnClickListener(v -> onConfirm());
        }
        if (cancel != null) {
            cancel.setText(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
            cancel.setOnClickListener(v -> {
                // The dialog closes before the listener runs, but the field keeps its text, so
                // getInputText() still works inside the listener.
                dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
    }

    private void setupInput() {
        if (inputView == null) {
            // A layout without an input view cannot take text.
            throw new IllegalStateException("InputDialog layout needs an EditText with id input");
        }
        // The starting text is set before the filters are installed, so it is neither cut to
        // maxLength nor toasted.
        inputView.setText(inputText);
        inputView.setHint(hint);
        if (multiLine) {
            // Multi-line mode shows at least three lines, with the text starting at the top left.
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            inputView.setSingleLine(false);
            inputView.setMinLines(3);
            inputView.setGravity(Gravity.TOP | Gravity.START);
        } else {
            inputView.setSingleLine(true);
        }
        List<InputFilter> all = new ArrayList<>(filters);
        if (maxLength > 0) {
            // TipLengthFilter goes last, after the caller's filters.
            all.add(new TipLengthFilter(maxLength, maxLengthTip));
        }
        // setFilters replaces any filters the layout's EditText already had, such as one created
        // by android:maxLength.
        inputView.setFilters(all.toArray(new InputFilter[0]));
        // A non-editable field is both disabled and unfocusable, so it only shows its text.
        inputView.setEnabled(editable);
        inputView.setFocusable(editable);
        if (inputView.getText() != null) {
            // The cursor goes to the end of the starting text; for "abc" it lands at 3.
            inputView.setSelection(inputView.getText().length());
        }
        if (counterView != null) {
            counterView.setVisibility(showCounter ? View.VISIBLE : View.GONE);
            if (showCounter) {
                // The counter is filled once now, then again after every change through the
                // watcher.
                updateCounter();
                inputView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateCounter();
                    }
                });
            }
        }
    }

    private void updateCounter() {
        int length = inputView.getText() == null ? 0 : inputView.getText().length();
        // For example, 3 characters with maxLength 20 show "3/20"; with no limit the counter shows
        // just "3".
        counterView.setText(maxLength > 0 ? length + "/" + maxLength : String.valueOf(length));
    }

    private void onConfirm() {
        String text = getInputText();
        // The text is already trimmed, so spaces alone count as empty. The dialog stays open and
        // shows the hint, or a default prompt when there is no hint.
        if (required && text.isEmpty()) {
            ToastUtils.show(TextUtils.isEmpty(hint) ? "请输入内容" : hint);
            return;
        }
        dismiss();
        if (positiveListener != null) {
            positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: with density 2.625, dp(20) is 52.5 + 0.5, giving 53; with
        // density 1.5, dp(8) gives 12.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Keeps at most max characters and shows the tip when typed text had to be cut.
     */
    private static final class TipLengthFilter extends InputFilter.LengthFilter {
        private final String tip;

        TipLengthFilter(int max, String tip) {
            super(max);
            this.tip = tip;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // LengthFilter returns null when the whole insertion fits, and a shorter replacement,
            // possibly empty, when it had to cut; so a non-null result means text was dropped.
            CharSequence result = super.filter(source, start, end, dest, dstart, dend);
            // For example, with max 5 and "abcd" in the field, typing "xy" keeps only "x" and
            // shows the tip; with no tip set, nothing is shown.
            if (result != null && !TextUtils.isEmpty(tip)) {
                ToastUtils.show(tip);
            }
            return result;
        }
    }
}
