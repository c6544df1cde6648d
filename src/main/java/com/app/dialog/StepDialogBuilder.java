/*
 * Turns a list of steps into a vertical column shown as the dialog's extra view. setSteps must be
 * called before the builder creates that view, because the rows are built from the list held at
 * that moment. setTitle is overridden to return this type, so setSteps can be chained after it.
 */
package com.app.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevex.pro.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

import core.app.dialog.DialogBuilder;

/**
 * A {@link DialogBuilder} that explains a procedure step by step: each step shows its number,
 * title and description; steps marked selected are highlighted as the ones the user does.
 */
public class StepDialogBuilder extends DialogBuilder {

    private final List<StepBean> steps = new ArrayList<>();

    /**
     * Copies the given steps into its own list, replacing any earlier ones; null leaves the list
     * empty.
     */
    public StepDialogBuilder setSteps(List<StepBean> steps) {
        this.steps.clear();
        if (steps != null) {
            this.steps.addAll(steps);
        }
        return this;
    }

    @Override
    public StepDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    protected View createExtraView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Numbers come from list position, starting at 1, not from the step bean.
        for (int i = 0; i < steps.size(); i++) {
            StepBean step = steps.get(i);
            // Selected steps get a blue number, title and content; others get a grey number and
            // content and a dark title.
            int color = step.isSelected ? 0xFF2A81FF : 0xFF717171;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Pixel sizes are truncated, not rounded: 6 dp at density 2.625 gives 15 px.
            row.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            TextView number = new TextView(context);
            number.setText(String.valueOf(i + 1));
            number.setTextColor(color);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            number.setGravity(Gravity.CENTER_HORIZONTAL);
            // A minimum width keeps the numbers in one column, so titles line up across rows.
            number.setMinWidth((int) (24 * density));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setText(step.title);
            title.setTextColor(step.isSelected ? 0xFF2A81FF : 0xFF212121);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            TextView content = new TextView(context);
            content.setText(step.content);
            content.setTextColor(color);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(title);
            texts.addView(content);
            row.addView(number);
            row.addView(texts);
            column.addView(row);
        }
        return column;
    }
}
