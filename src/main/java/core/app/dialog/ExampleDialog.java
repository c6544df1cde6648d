/*
 * Preconfigures a DialogBuilder with a title, a message and a single confirm button. Through
 * createExtraView it adds a row of two equal labelled frames, which the builder places under the
 * message.
 */
package core.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows how the ID card photos must look: one frame for the portrait side and one for the emblem
 * side, with the requirements.
 */
public class ExampleDialog extends DialogBuilder {

    public ExampleDialog() {
        setTitle("拍摄示例");
        setMessage("请拍摄身份证原件，保证四角完整、字迹清晰、无反光遮挡。");
        // A null listener makes the button only close the dialog.
        setSingleButton("我知道了", null);
    }

    @Override
    protected View createExtraView(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(context, 8);
        row.setPadding(0, pad, 0, pad);
        // Width 0 with weight 1 gives the two frames equal halves of the space left by the 8 dp
        // gap; each frame is 90 dp tall.
        row.addView(frame(context, "人像面"), new LinearLayout.LayoutParams(0, dp(context, 90), 1));
        View gap = new View(context);
        row.addView(gap, new LinearLayout.LayoutParams(pad, 1));
        row.addView(frame(context, "国徽面"), new LinearLayout.LayoutParams(0, dp(context, 90), 1));
        return row;
    }

    private static View frame(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(0xFF2A81FF);
        view.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFE8F1FF);
        bg.setStroke(dp(context, 1), 0xFF2A81FF);
        bg.setCornerRadius(dp(context, 6));
        view.setBackground(bg);
        // These MATCH_PARENT params are replaced by the LinearLayout params passed to addView.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private static int dp(Context context, int value) {
        // Rounds to the nearest pixel; for example, 90 dp at density 2.75 gives 247.5 + 0.5, which
        // is 248.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
