// Stand-in for Tencent Huiyan NFC SDK: the SDK's two-button prompt (tip text, "yes" and "no" buttons) shown by its NFC screens.
package com.tencent.cloud.huiyansdknfc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NfcDialog extends Dialog {

    public interface ButtonClickListener {
        /** The "yes" button (the screens label it 退出). */
        void onConfirm();

        /** The "no" button (再试一次 / 去开启). */
        void onCancel();
    }

    private final TextView tipView;
    private final TextView yesView;
    private final TextView noView;
    private ButtonClickListener listener;

    public NfcDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(context, 20);
        root.setPadding(pad, pad, pad, dp(context, 8));

        tipView = new TextView(context);
        tipView.setTextColor(0xFF333333);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipView.setGravity(Gravity.CENTER);
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48));
        buttonsParams.topMargin = dp(context, 16);
        root.addView(buttons, buttonsParams);

        yesView = button(context, 0xFF717171);
        noView = button(context, 0xFF409EFF);
        buttons.addView(yesView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttons.addView(noView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        yesView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        noView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        setContentView(root);
    }

    private static TextView button(Context context, int color) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public NfcDialog setTip(String tip) {
        tipView.setText(tip);
        return this;
    }

    public NfcDialog setYesText(String text) {
        yesView.setText(text);
        return this;
    }

    public NfcDialog setNoText(String text) {
        noView.setText(text);
        return this;
    }

    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }
}
