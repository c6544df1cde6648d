/*
 * Shows an incoming notification's title and message as a floating banner. When drawing over other
 * apps is allowed it adds a system overlay window through WindowManager; otherwise it shows a
 * dialog on the current activity. show() picks the path, builds the same DefaultOverlayView for
 * both, and records the window manager, slide-in animator and view (or the dialog) in fields.
 * hide() reads those fields to tear down whichever path was used. Both paths share the layout
 * rules of buildWindowParams, so the banner sits in the same place either way.
 */
package com.telrevex.pro.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.notification.bean.AppNotifyDTO;
import com.zenvatro.util.AppUtil;

import jacky.utils.AppUtils;

public class OverlayNotifyViewController {

    /**
     * Set only on the overlay path; hide(boolean) removes this view and, in the animated case,
     * reads it again when the slide-out ends.
     */
    private DefaultOverlayView overlayView;
    /**
     * Non-null only while an overlay window is showing; hide(boolean) uses it to tell whether
     * there is a window to remove and clears it first, so a second hide returns early.
     */
    private WindowManager windowManager;
    private ObjectAnimator showAnim;
    /**
     * Set by OverlayViewDialog.show on the dialog path, and cleared by every hide call.
     */
    private AlertDialog notifyDialog;
    private final Context context;
    /**
     * The notification last passed to show, recorded on either path once show has got past its
     * checks.
     */
    public AppNotifyDTO notifyDTO;

    public OverlayNotifyViewController(Context context) {
        this.context = context;
    }

    public AppNotifyDTO getNotifyDTO() {
        return notifyDTO;
    }

    public void setNotifyDTO(AppNotifyDTO notifyDTO) {
        this.notifyDTO = notifyDTO;
    }

    /**
     * Returns true once a banner or dialog is on screen. Returns false when neither can be shown:
     * no overlay permission and no live activity, or no window service. On the overlay path the
     * listeners are attached as given, so clicks do not close the banner and the caller must call
     * hide.
     */
    public boolean show(AppNotifyDTO notifyDTO, View.OnClickListener onOpenClick, View.OnClickListener onCloseClick) {
        Activity activity = App.getCurrentActivity();
        if (!AppUtils.canDrawOverlays(context)) {
            // Without overlay permission fall back to a dialog on the current activity
            if (activity != null && !activity.isFinishing()) {
                // The dialog is kept so hide() can dismiss it; it also closes itself when either
                // listener fires.
                new OverlayViewDialog(notifyDTO)
                        .setOnCloseClick(onCloseClick)
                        .setOnOpenClick(onOpenClick)
                        .show(activity);
                setNotifyDTO(notifyDTO);
                return true;
            }
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        setNotifyDTO(notifyDTO);
        DefaultOverlayView overlayView = new DefaultOverlayView(context);
        overlayView.setTitle(notifyDTO.getTitle());
        overlayView.setMessage(notifyDTO.getMessage());
        windowManager.addView(overlayView, buildWindowParams());
        // The banner starts 100 px above its place and slides down to 0 over 300 ms, speeding up
        // as it goes.
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(overlayView, "translationY",
                -100, 0);
        showAnim.setDuration(300L);
        showAnim.setInterpolator(new AccelerateInterpolator());
        showAnim.start();
        // Fields are written only after addView returns, so a failed add leaves hide() nothing to
        // remove.
        this.windowManager = windowManager;
        this.showAnim = showAnim;
        this.overlayView = overlayView;
        // The whole banner opens; the close text view is a child and takes its own clicks.
        overlayView.setOnClickListener(onOpenClick);
        overlayView.closeTextView.setOnClickListener(onCloseClick);
        return true;
    }

    public void hide() {
        hide(true);
    }

    /**
     * Tears down both paths in one call: first the dialog if any, then the overlay window. With
     * animation the banner slides back up 100 px over 300 ms and is hidden and removed only when
     * the slide ends; without animation it is removed at once.
     */
    public void hide(boolean animation) {
        // A dialog whose activity is gone has lost its window already, and dismissing it would throw.
        if (notifyDialog != null && notifyDialog.getWindow().getDecorView().isAttachedToWindow()) {
            notifyDialog.dismiss();
        }
        notifyDialog = null;
        // Copied to a local because the field is cleared below, yet the end-of-animation listener
        // still needs the window manager.
        WindowManager windowManager = this.windowManager;
        if (windowManager == null) {
            return;
        }
        // Stops a slide-in that is still running, so the two animators don't both drive
        // translationY.
        if (showAnim != null) {
            showAnim.cancel();
        }
        // Cleared before removal so any repeat hide call returns at the check above.
        this.windowManager = null;
        this.showAnim = null;
        if (animation) {
            ObjectAnimator hideAnim = ObjectAnimator.ofFloat(overlayView, "translationY",
                    0, -100);
            hideAnim.setDuration(300L);
            hideAnim.setInterpolator(new AccelerateInterpolator());
            hideAnim.start();
            hideAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    overlayView.setVisibility(View.GONE);
                    windowManager.removeView(overlayView);
                }
            });
        } else {
            windowManager.removeView(overlayView);
        }
    }

    private WindowManager.LayoutParams buildWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = windowType();
        // The banner stays visible over the lock screen and is not focusable, so key input stays
        // with the window beneath.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return buildWindowParams(params);
    }

    /**
     * Shared by the overlay window and the dialog window. On a pad the banner is 710 px wide,
     * anchored bottom-end with offsets of 16 and 28 px; on a phone it spans the full width at the
     * top with no offset. Height always wraps the content.
     */
    private WindowManager.LayoutParams buildWindowParams(WindowManager.LayoutParams params) {
        params.format = PixelFormat.TRANSLUCENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (App.isPad()) {
            params.x = 16;
            params.y = 28;
            params.width = 710;
            params.gravity = Gravity.BOTTOM | Gravity.END;
        } else {
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return params;
    }

    /**
     * From Android 8.0 (API 26) overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
     * use TYPE_SYSTEM_ALERT.
     */
    private int windowType() {
        int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return windowType;
    }

    /**
     * Banner view used by both paths; the outer class reads closeTextView directly to attach the
     * close listener.
     */
    protected static class DefaultOverlayView extends FrameLayout {
        private final TextView titleTextView;
        private final TextView messageTitleView;
        private final TextView closeTextView;

        public DefaultOverlayView(Context context) {
            super(context);
            View.inflate(context, R.layout.layout_notify_interview, this);
            titleTextView = findViewById(R.id.titleTextView);
            messageTitleView = findViewById(R.id.messageTitleView);
            closeTextView = findViewById(R.id.closeTextView);
            // Horizontal padding of 8 dp on each side, through dip2px; no vertical padding.
            setPadding(AppUtil.dip2px(context, 8), 0, AppUtil.dip2px(context, 8), 0);
        }

        public void setTitle(String title) {
            titleTextView.setText(title);
        }

        public void setMessage(String message) {
            messageTitleView.setText(message);
        }

    }

    /**
     * Inner rather than static so show can record its dialog in the outer notifyDialog, which lets
     * hide() dismiss it.
     */
    public class OverlayViewDialog {
        View.OnClickListener onOpenClick;
        View.OnClickListener onCloseClick;
        AppNotifyDTO notifyDTO;

        OverlayViewDialog(AppNotifyDTO notifyDTO) {
            this.notifyDTO = notifyDTO;
        }

        OverlayViewDialog setOnOpenClick(View.OnClickListener onOpenClick) {
            this.onOpenClick = onOpenClick;
            return this;
        }

        OverlayViewDialog setOnCloseClick(View.OnClickListener onCloseClick) {
            this.onCloseClick = onCloseClick;
            return this;
        }

        /**
         * Builds the same banner view inside an AlertDialog on the given activity. Back cancels
         * the dialog but a touch outside does not, and the transparent window background leaves
         * only the banner visible.
         */
        public void show(Activity activity) {
            DefaultOverlayView view = new DefaultOverlayView(activity);
            view.setTitle(notifyDTO.getTitle());
            view.setMessage(notifyDTO.getMessage());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            OverlayNotifyViewController.this.notifyDialog = dialog;
            // Applied after show, giving the dialog window the same width, gravity and offsets as
            // the overlay window.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setAttributes(buildWindowParams(window.getAttributes()));
            }
            // Each click dismisses the dialog before the caller's listener runs; either listener
            // may be null.
            view.setOnClickListener(v -> {
                dialog.dismiss();
                if (onOpenClick != null) {
                    onOpenClick.onClick(v);
                }
            });
            view.closeTextView.setOnClickListener(v -> {
                dialog.dismiss();
                if (onCloseClick != null) {
                    onCloseClick.onClick(v);
                }
            });
        }

    }
}
