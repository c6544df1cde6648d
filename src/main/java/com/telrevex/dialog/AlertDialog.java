/*
 * Builds and shows a custom dialog wrapped around an androidx AlertDialog, configured through
 * chained setters that only store values. show(Activity) inflates layoutResId and binds the stored
 * texts, flags and listeners to views in setViewContent. It then creates, shows and sizes the
 * window. Button clicks call dismiss() before their listener, and dismiss() does nothing while
 * autoDismiss is false. An optional countdown keeps the visible positive button disabled while its
 * label counts down the seconds. Setters take effect only if they are called before show().
 */
package com.telrevex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.telrevex.pro.R;
import com.zenvatro.log.Logger;
import com.zenvatro.util.ViewUtils;

/**
 * Description: 替代系统的Dialog
 */
@SuppressWarnings("ALL")
public class AlertDialog implements DialogInterface {

    /**
     * Created anew on each show() and null until then, so cancel, dismiss and isShowing all check
     * it first.
     */
    protected androidx.appcompat.app.AlertDialog dialog;

    /**
     * Shared by all instances; when true, show() caps the width at 700 px instead of using 80% of
     * the display width.
     */
    public static boolean isPad = false;

    private CharSequence title;
    private CharSequence content;
    private CharSequence contentTip;
    private CharSequence contentTitle;
    private CharSequence btnOk;
    private CharSequence btnCancel;

    private OnClickListener mOkListener;
    private OnClickListener mCancelListener;

    private OnDismissListener mOnDismissListener;

    /**
     * Applied both to back-key cancel and to touch-outside cancel.
     */
    private boolean dialogCancelable = true;
    /**
     * While false, dismiss() and both button clicks leave the dialog open; only dismiss(true) sets
     * it back.
     */
    private boolean autoDismiss = true;
    /**
     * Set by setSingleBtn; selects the btn_single view instead of the ok/cancel pair.
     */
    private boolean isSingleMode = false;
    private boolean isContentCenter = false;
    private boolean isTitleBgWhite = true;
    private boolean isTitleDismiss = true;
    private boolean hasLinkClick = false;
    private int layoutResId = R.layout.dialog_common_new_layout;

    /**
     * Seconds the visible positive button stays disabled; the countdown runnable decrements it and
     * leaves it at -1.
     */
    private int countDownTime = 0;
    /**
     * Theme resource id passed to the AlertDialog.Builder in show().
     */
    private int style = 0;
    private TextView countView;
    private Runnable runnable;

    public AlertDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialog setStyle(int style) {
        this.style = style;
        return this;
    }

    public AlertDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public AlertDialog setContentTip(CharSequence contentTip) {
        this.contentTip = contentTip;
        return this;
    }

    public AlertDialog setBtnCancel(CharSequence text, OnClickListener listener) {
        this.btnCancel = text;
        this.mCancelListener = listener;
        return this;
    }

    public AlertDialog setBtnOk(CharSequence text, OnClickListener listener) {
        this.btnOk = text;
        this.mOkListener = listener;
        return this;
    }

    public AlertDialog setCancelable(boolean isCancel) {
        this.dialogCancelable = isCancel;
        return this;
    }

    /**
     * True by default, which hides layoutTitle, so the title and the blue title style only appear
     * after setTitleDismiss(false).
     */
    public AlertDialog setTitleDismiss(boolean isDismiss) {
        this.isTitleDismiss = isDismiss;
        return this;
    }

    public AlertDialog setCountDownTime(int second) {
        this.countDownTime = second;
        return this;
    }

    public AlertDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public AlertDialog setContentCenter(boolean contentCenter) {
        this.isContentCenter = contentCenter;
        return this;
    }

    public AlertDialog setTitleBgBlue() {
        this.isTitleBgWhite = false;
        return this;
    }

    public AlertDialog setHasLinkClick(boolean isHas) {
        this.hasLinkClick = isHas;
        return this;
    }

    public AlertDialog setContentTitle(CharSequence contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public AlertDialog setLayout(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    /**
     * Shares btnOk and mOkListener with setBtnOk, so whichever of the two is called last sets the
     * text and the listener.
     */
    public AlertDialog setSingleBtn(CharSequence text, OnClickListener listener) {
        this.isSingleMode = true;
        this.btnOk = text;
        this.mOkListener = listener;
        return this;
    }

    public AlertDialog setOnDismissListener(OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    /**
     * Inflated with no parent, so the root view's layout_ params are not applied; the dialog
     * window decides the size.
     */
    protected View getView(Activity activity) {

        return LayoutInflater.from(activity).inflate(layoutResId, null, false);
    }

    /**
     * Only content_tip may be missing from the layout; every other id is used without a null
     * check.
     */
    protected void setViewContent(View rootView) {
        TextView tvTitle = ViewUtils.findView(rootView, R.id.title);
        TextView tvContent = ViewUtils.findView(rootView, R.id.content);
        TextView tvContentTip = ViewUtils.findView(rootView, R.id.content_tip);
        TextView tvContentTitle = ViewUtils.findView(rootView, R.id.tvContentTitle);
        View layoutTitle = ViewUtils.findView(rootView, R.id.layoutTitle);
        TextView tvOk = ViewUtils.findView(rootView, R.id.btnOk);
        TextView tvCancel = ViewUtils.findView(rootView, R.id.btnCancel);
        TextView tvGoOver = ViewUtils.findView(rootView, R.id.btn_single);

        if (isTitleDismiss) {
            layoutTitle.setVisibility(View.GONE);
        } else {
            layoutTitle.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        tvContent.setText(content);

        // An empty or null content hides the text view, and nothing here makes it visible again.
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        }
        if (hasLinkClick) {
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (tvContentTip != null) {
            if (!TextUtils.isEmpty(contentTip)) {
                tvContentTip.setText(contentTip);
                tvContentTip.setVisibility(View.VISIBLE);
            } else {
                tvContentTip.setVisibility(View.GONE);
            }
        }
        if (isContentCenter) {
            tvContent.setGravity(Gravity.CENTER);
        }
        tvContentTitle.setText(contentTitle);
        if (TextUtils.isEmpty(contentTitle)) {
            tvContentTitle.setVisibility(View.GONE);
        }
        // Blue title mode uses white text on a blue bar with a white tip icon left of the title;
        // setBounds is needed because setCompoundDrawables draws the drawable at the bounds it is
        // given.
        if (!isTitleBgWhite) {
            tvTitle.setTextColor(0xffffffff);
            layoutTitle.setBackgroundColor(0xff276FAA);
            Drawable drawable = rootView.getContext().getResources().getDrawable(R.mipmap.ic_white_tips);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(drawable, null, null, null);
        }
        // Single mode hides the container of the ok button and wires btn_single; two-button mode
        // hides the container of btn_single instead. An empty label falls back to the default
        // text.
        if (isSingleMode) {
            tvGoOver.setText(TextUtils.isEmpty(btnOk) ? "确定" : btnOk);
            // dismiss() runs before the listener, so the dialog is already closing when the
            // listener runs, unless autoDismiss is false.
            tvGoOver.setOnClickListener((v) -> {
                dismiss();
                if (mOkListener != null) {
                    mOkListener.onClick(AlertDialog.this, BUTTON_POSITIVE);
                }
            });
            ((View) (tvOk.getParent())).setVisibility(View.GONE);
            // The countdown always targets whichever positive button is visible.
            startTime(tvGoOver);
        } else {
            tvOk.setText(TextUtils.isEmpty(btnOk) ? "确定" : btnOk);
            tvOk.setOnClickListener((v) -> {
                dismiss();
                if (mOkListener != null) {
                    mOkListener.onClick(AlertDialog.this, BUTTON_POSITIVE);
                }
            });
            tvCancel.setText(TextUtils.isEmpty(btnCancel) ? "取消" : btnCancel);
            tvCancel.setOnClickListener((v) -> {
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick(AlertDialog.this, BUTTON_NEGATIVE);
                }
            });
            ((View) (tvGoOver.getParent())).setVisibility(View.GONE);
            startTime(tvOk);
        }
    }



    public void show(Activity activity) {
        // A null or finishing activity shows nothing but still fires the dismiss listener with a
        // null dialog, so the caller's dismiss handling runs in both cases.
        if (activity == null || activity.isFinishing()) {
            Logger.w("current activity is null or finish....");
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(null);
            }
        } else {
            View rootView = getView(activity);

            setViewContent(rootView);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, style);
            builder.setView(rootView);

            dialog = builder.create();
            dialog.setCancelable(dialogCancelable);
            dialog.setCanceledOnTouchOutside(dialogCancelable);
            if (mOnDismissListener != null) {
                dialog.setOnDismissListener(mOnDismissListener);
            }
            // A transparent window background lets the inflated layout draw its own shape.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            // Size is set after show(). On a phone 1080 px wide the width becomes
            // (int)(1080*0.8)=864. On a pad 1200 px wide it becomes 700, and a pad 700 px wide or
            // less keeps its default width.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if (isPad) {
                // 该设备是平板
                if (getAppWidth(activity) > 700) {
                    lp.width = 700;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                }
            } else {
                // 该设备是手机
                float f = 0.8f;
                // 自定义尺寸
                lp.width = (int) (getAppWidth(activity) * f);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * Width in pixels of the default display, as the window manager reports it.
     */
    public int getAppWidth(Activity activity) {
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void dismiss() {
        // This early return keeps the dialog open when autoDismiss is false, including after
        // button clicks.
        if (!autoDismiss) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Forcing sets autoDismiss to true for the rest of this instance's life, so later button
     * clicks also close the dialog.
     */
    public void dismiss(boolean force) {
        if (force) {
            autoDismiss = true;
        }
        dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Disables the button, saves its label in the view tag and ticks once per second. With
     * countDownTime 3 the label reads 3S, 2S, 1S, then the saved label returns and the button is
     * enabled, leaving countDownTime at -1.
     */
    private void startTime(TextView textView) {
        if (countDownTime > 0) {
            textView.setEnabled(false);
            countView = textView;
            countView.setTag(countView.getText());
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (countDownTime > 0) {
                        countView.setText(countDownTime + "S");
                        countView.postDelayed(runnable, 1000);
                    } else {
                        countView.setEnabled(true);
                        countView.setText((CharSequence) countView.getTag());
                    }
                    countDownTime--;
                }
            };
            // The first tick runs at once, so the first number appears with no delay.
            runnable.run();
        }
    }
}
