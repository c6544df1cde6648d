/*
 * Collects alert options through chained setters that only store values; nothing is built until
 * show(Context) reads them all. show then inflates the layout, fills the title and content, wires
 * either the two-button row or the single button, and shows a transparent-styled Dialog. That
 * Dialog is kept in a field, so dismiss, isShowing and getView all act on the most recent show.
 */
package com.zenvatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telrevex.pro.R;

public class JAlertDialog {
    private CharSequence title;
    private CharSequence content;
    private CharSequence btnCancel;
    private CharSequence btnOk;
    /**
     * Attached to the root of the inflated layout in show, not to any button.
     */
    private View.OnClickListener mClickListener;
    private DialogInterface.OnClickListener mCancelListener;
    private DialogInterface.OnClickListener mOkListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private boolean dialogCancelable = true;
    /**
     * When false, dismiss() returns at once, so button clicks still run their listeners but leave
     * the dialog open.
     */
    private boolean autoDismiss = true;
    private boolean isSingleMode = false;
    private boolean hasLinkClick = false;
    /**
     * Three states: null keeps the layout's gravity, except in single mode where content is
     * centred. true or false forces CENTER or START.
     */
    private Boolean isContentCenter = null;
    /**
     * 0 keeps the dialog's default window type; any other value is passed to Window.setType.
     */
    private int windowType;
    /**
     * Replaced on every successful show; earlier Dialog instances are no longer reachable through
     * this object.
     */
    private Dialog dialog;

    /** 设置标题 */
    public JAlertDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /** 设置提示内容 */
    public JAlertDialog setMessage(CharSequence content) {
        this.content = content;
        return this;
    }

    /** 设置取消按钮信息，点击后自动消失弹窗 */
    public JAlertDialog setBtnCancel(CharSequence btnCancel, DialogInterface.OnClickListener listener) {
        this.btnCancel = btnCancel;
        this.mCancelListener = listener;
        return this;
    }

    /** 设置确认按钮信息，点击后自动消失弹窗 */
    public JAlertDialog setBtnOk(CharSequence btnOk, DialogInterface.OnClickListener listener) {
        this.btnOk = btnOk;
        this.mOkListener = listener;
        return this;
    }

    /** 点击监听，点击后并不会消失弹窗 */
    public JAlertDialog setClick(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
        return this;
    }

    /** 设置弹窗是否可取消 */
    public JAlertDialog setCancelable(boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
        return this;
    }

    /** 设置自动消失弹窗 */
    public JAlertDialog setAutoDismiss(boolean dismiss) {
        this.autoDismiss = dismiss;
        return this;
    }

    /** 设置内容居中 */
    public JAlertDialog setContentCenter(boolean center) {
        this.isContentCenter = center;
        return this;
    }

    /** 设置是否可以点击消息内链接，默认不可以 */
    public JAlertDialog setHasLinkClick(boolean hasLink) {
        this.hasLinkClick = hasLink;
        return this;
    }

    /** 设置单个按钮 */
    public JAlertDialog setSingleBtn(CharSequence btnOkText, DialogInterface.OnClickListener listener) {
        // Shares btnOk and mOkListener with setBtnOk, so whichever is called last sets the label
        // and listener. Nothing resets isSingleMode to false.
        this.isSingleMode = true;
        this.btnOk = btnOkText;
        this.mOkListener = listener;
        return this;
    }

    /** 设置窗口类型 */
    public JAlertDialog setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }

    public JAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    /** 弹出一个弹窗 */
    public void show(Context context) {
        // A null context or a finishing Activity returns before anything is built, so the dialog
        // field keeps its previous value.
        if (context == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // No parent is given here; the view is attached later through setContentView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.j_alert_dialog, null, false);
        if (mClickListener != null) {
            dialogView.setOnClickListener(mClickListener);
        }

        TextView titleText = dialogView.findViewById(R.id.title);
        titleText.setText(title);
        TextView contentText = dialogView.findViewById(R.id.tv_content);
        contentText.setText(content);

        // The title is hidden when null or empty, but the content view stays visible even with
        // empty content.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        }

        // Without LinkMovementMethod, link spans in the content are drawn but do not respond to
        // taps.
        if (hasLinkClick) {
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (isContentCenter != null) {
            contentText.setGravity(isContentCenter ? Gravity.CENTER : Gravity.START);
        }

        TextView btnOkText = dialogView.findViewById(R.id.btnOk);
        TextView btnCancelText = dialogView.findViewById(R.id.btnCancel);
        TextView btnSingleText = dialogView.findViewById(R.id.btn_single);

        if (isSingleMode) {
            // Centres the content only if setContentCenter was never called; an explicit false
            // keeps the START set above.
            if (isContentCenter == null) {
                contentText.setGravity(Gravity.CENTER);
            }
            // A null or empty label falls back to the built-in default text.
            btnSingleText.setText(TextUtils.isEmpty(btnOk) ? "确定" : btnOk);
            btnSingleText.setOnClickListener(v -> {
                // dismiss() runs before the listener. The listener receives the dialog field and
                // BUTTON_POSITIVE, and the dialog stays open when autoDismiss is false.
                dismiss();
                if (mOkListener != null) {
                    mOkListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            ((View) btnOkText.getParent()).setVisibility(View.GONE);
        } else {
            btnOkText.setText(TextUtils.isEmpty(btnOk) ? "确定" : btnOk);
            btnOkText.setOnClickListener(v -> {
                dismiss();
                if (mOkListener != null) {
                    mOkListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            // The cancel button follows the same pattern as OK, with its own default label and
            // BUTTON_NEGATIVE.
            btnCancelText.setText(TextUtils.isEmpty(btnCancel) ? "取消" : btnCancel);
            btnCancelText.setOnClickListener(v -> {
                dismiss();
                if (mCancelListener != null) {
                    mCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            ((View) btnSingleText.getParent()).setVisibility(View.GONE);
        }

        if (context instanceof Activity) {
            dialog = new Dialog(context, R.style.DialogTransparent);
            dialog.setContentView(dialogView);
        } else {
            dialog = new Dialog(context, R.style.DialogTransparent);
            dialog.setContentView(dialogView);
        }

        // One flag drives both back-key cancelling and outside-touch cancelling.
        dialog.setCancelable(dialogCancelable);
        dialog.setCanceledOnTouchOutside(dialogCancelable);

        // Only set when a listener was given, so a null leaves the Dialog without a dismiss
        // listener.
        if (mOnDismissListener != null) {
            dialog.setOnDismissListener(mOnDismissListener);
        }

        Window dialogWindow = dialog.getWindow();
        // The type is set before dialog.show() so it is in place when the window is added.
        if (dialogWindow != null && windowType != 0) {
            dialogWindow.setType(windowType);
        }

        dialog.show();
    }

    /**
     * Returns the decor view of the most recent dialog's window, or null before any show.
     */
    public View getView() {
        if (dialog != null && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return null;
    }

    /**
     * Also checks autoDismiss, so with it false, callers outside this class cannot close the
     * dialog through this method either.
     */
    public void dismiss() {
        if (!autoDismiss) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return (dialog != null) && dialog.isShowing();
    }
}
