/*
 * Shows a titled progress dialog that starts out non-cancelable and becomes cancelable 15 seconds
 * after its window attaches. The delayed task is removed on detach, so it cannot run after the
 * dialog is gone. The caller gets the dialog back and is responsible for dismissing it.
 */
package com.telrevex.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class LoadingDialog {

    public static ProgressDialog show(Context ctx, CharSequence msg) {
        ProgressDialog dialog = new DelayCancelProgressDialog(ctx);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    private static class DelayCancelProgressDialog extends ProgressDialog implements Runnable {

        public DelayCancelProgressDialog(Context context) {
            super(context);
            setCancelable(false);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // After 15000 ms, run() allows the back key to cancel the dialog.
            getWindow().getDecorView().postDelayed(this, 15000);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            getWindow().getDecorView().removeCallbacks(this);
        }

        @Override
        public void show() {
            // Above API 24 the window is non-focusable while super.show() runs and becomes
            // focusable again afterwards, with system UI flags set on the decor view beforehand.
            if (Build.VERSION.SDK_INT <= 24) {
                super.show();
            } else {
                Window window = getWindow();
                if (window != null) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    window.getDecorView().setSystemUiVisibility(5126);
                    super.show();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    super.show();
                }
            }
        }

        @Override
        public void run() {
            setCancelable(true);
        }
    }
}
