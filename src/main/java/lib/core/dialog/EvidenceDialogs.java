/*
 * A static holder for the evidence dialogs, which are built in code without layout resources.
 */
package lib.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialogs of the evidence-taking screens.
 */
public final class EvidenceDialogs {

    private EvidenceDialogs() {
    }

    /**
     * Tells the user the evidence was saved and is being uploaded; one "确定" button closes it.
     */
    public static class SavedDialog extends Dialog {

        /**
         * Builds a title, a message and a button in a vertical layout; sizes are dp values scaled
         * by screen density, e.g. 20 at density 3 gives 60 pixels.
         */
        public SavedDialog(Context context) {
            super(context);
            // Must run before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (20 * density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // The bottom padding is 8 dp instead of 20, since the button below carries its own
            // vertical padding.
            root.setPadding(pad, pad, pad, (int) (8 * density));
            root.setBackgroundColor(0xFFFFFFFF);
            TextView title = new TextView(context);
            title.setText("取证完成");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTextColor(0xFF212121);
            title.setGravity(Gravity.CENTER);
            TextView message = new TextView(context);
            message.setText("证据已保存，正在后台上传存证，可在上传列表中查看进度。");
            message.setTextColor(0xFF717171);
            message.setPadding(0, pad / 2, 0, pad / 2);
            TextView ok = new TextView(context);
            ok.setText("确定");
            ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ok.setTextColor(0xFF2A81FF);
            ok.setGravity(Gravity.CENTER);
            ok.setPadding(pad, pad / 2, pad, pad / 2);
            // The button only closes the dialog; no result reaches the caller.
            ok.setOnClickListener(v -> dismiss());
            root.addView(title);
            root.addView(message);
            root.addView(ok);
            setContentView(root);
        }
    }
}
