/*
 * Shared builders for the case list drop-downs. A caller makes a column, wraps it with window,
 * fills it with rows and optionally caps its height, in that order, because limitHeight measures
 * the rows that fill has added. fill clears the column first, so the same column can be filled
 * again to move the highlight.
 */
package core.app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the drop-down lists of the case list tab popups: a white column of rows under the anchor,
 * the selected row in the accent colour.
 */
final class PopupLists {

    /**
     * Colour of the selected row; every other row uses TEXT.
     */
    static final int ACCENT = 0xFF2A81FF;
    static final int TEXT = 0xFF212121;

    interface RowClick {
        void onRow(int position);
    }

    private PopupLists() {
    }

    static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        return column;
    }

    /**
     * Fills the column with one row per label and returns the rows.
     */
    static TextView[] fill(LinearLayout column, CharSequence[] labels, int selected, RowClick click) {
        // Clearing first lets StepPopup refill the same column on every click without piling up
        // rows.
        column.removeAllViews();
        Context context = column.getContext();
        TextView[] rows = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            TextView row = new TextView(context);
            row.setText(labels[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A selected index outside the labels, such as -1, highlights no row.
            row.setTextColor(i == selected ? ACCENT : TEXT);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(context, 16);
            row.setPadding(pad, dp(context, 12), pad, dp(context, 12));
            final int position = i;
            // The index is copied to a final local so that each listener reports its own row.
            row.setOnClickListener(v -> click.onRow(position));
            column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rows[i] = row;
        }
        return rows;
    }

    /**
     * A focusable popup the width of the screen, at most half the screen high, dimming nothing.
     */
    static PopupWindow window(View content) {
        // The content goes inside a ScrollView so that a height capped by limitHeight can still
        // reach every row.
        Context context = content.getContext();
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        // The last argument makes the window focusable, which together with outside-touchable lets
        // a touch outside or the back key close it.
        PopupWindow window = new PopupWindow(scroll, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setElevation(dp(context, 4));
        return window;
    }

    static void limitHeight(PopupWindow window, Context context) {
        // The cap is half the screen height in pixels; a 1920 px screen gives 960.
        int max = context.getResources().getDisplayMetrics().heightPixels / 2;
        View content = window.getContentView();
        // The content is measured at most as wide as the screen, with no height limit, to get its
        // natural height. The window height changes only when that height is over the cap;
        // otherwise it stays WRAP_CONTENT.
        content.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        if (content.getMeasuredHeight() > max) {
            window.setHeight(max);
        }
    }

    static int dp(Context context, int value) {
        // Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, plus 0.5 gives 32.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
