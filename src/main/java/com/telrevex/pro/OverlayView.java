/*
 * Shows a push notice message as a system overlay window across the top of the screen and removes
 * it eight seconds later. showText lazily creates one OverlayView holding the window manager, and
 * only a notice with code 100 is shown; each shown TextLayout starts its own timer. When a timer
 * fires it removes its layout and calls dismiss, which drops the singleton only if no newer layout
 * is still registered, so a later notice builds a fresh instance from its own context.
 */
package com.telrevex.pro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrevex.http.HttpClient;
import com.telrevex.pro.bean.PushNotice;
import com.zenvatro.util.AppUtil;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class OverlayView {
    private static OverlayView mView;
    private WindowManager wm;
    private TextLayout mTextLayout;
    private PowerManager pm;

    private OverlayView(Context context) {
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams buildWindowParams(int gravity, int layers) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = viewType();
        // Not focusable, so key input stays with the window below; the flag also lets it show over
        // the lock screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        params.x = 0;
        params.y = layers;
        return params;
    }

    private int viewType() {
        // Android O and later require TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    private void dismiss() {
        // A newer notice still on screen keeps the singleton alive.
        if (mTextLayout != null) return;
        pm = null;
        wm = null;
        mView = null;
    }

    private void showView(View contentView) {
        wm.addView(contentView, buildWindowParams(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0));
    }

    public static void showText(Context context, PushNotice data) {
        if (OverlayView.mView == null) {
            synchronized (OverlayView.class) {
                if (OverlayView.mView == null) {
                    OverlayView.mView = new OverlayView(context);
                }
            }
        }
        // Notices with any other code are ignored, though the singleton is still created.
        if (data.code == 100) {
            // A second notice inside the 8 seconds replaces mTextLayout, and each timer removes
            // the layout it was created with.
            OverlayView.mView.mTextLayout = new TextLayout(context, data.msg);
            OverlayView.mView.showView(OverlayView.mView.mTextLayout);
        }
    }

    private static class TextLayout extends FrameLayout {

        public TextLayout(Context context, String msg) {
            super(context);
            setBackgroundColor(0xf22d3946);
            TextView view = new TextView(context);
            view.setText(msg);
            view.setTextColor(Color.WHITE);
            view.setTextSize(16);
            int margin = AppUtil.dip2px(context, 20);
            view.setPadding(margin, margin, margin, margin);
            addView(view);
            // Remove the overlay after 8 seconds.
            Observable.timer(8, TimeUnit.SECONDS)
                    .compose(HttpClient.get())
                    .subscribe(aLong -> {
                        mView.wm.removeView(TextLayout.this);
                        // Only the layout that is still current clears the field, so an older
                        // timer leaves a newer notice registered.
                        if (mView.mTextLayout == TextLayout.this) mView.mTextLayout = null;
                        mView.dismiss();
                    });
        }
    }
}
