/*
 * Collects texts, buttons and flags through chained setters and builds a real dialog only when
 * show() is called. That dialog is either a platform AlertDialog or a plain Dialog inflated from a
 * caller layout. Both paths read the same fields, resolve missing texts through one fallback
 * helper, and route every button tap back through this object, which is the DialogInterface that
 * listeners see. The created dialog is kept so dismiss() and cancel() can close it later.
 * Subclasses add content by overriding createExtraView, which each path inserts below the message.
 */
package core.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telrevex.pro.App;
import com.telrevex.pro.R;

/**
 * Builds and shows a message dialog with up to three buttons.
 * <p>Buttons: with a positive button the dialog also shows a negative one ("取消") unless
 * {@link #hideNegativeButton()} or {@link #setSingleButton} made it a one-button dialog; a neutral
 * button stands in for the positive one; without any button it shows one "确定". A lone negative
 * button is the dialog's one button and reads "确定" (beside another button it reads "取消"). A null
 * text gives the default text, a null listener just closes the dialog. Every button closes the dialog
 * (unless {@link #setAutoDismiss} is false) and then calls its listener with the dialog and
 * {@link DialogInterface#BUTTON_POSITIVE}, {@code BUTTON_NEGATIVE} or {@code BUTTON_NEUTRAL}; the
 * dialog given to listeners is this builder, so {@code dialog.dismiss()} closes the dialog.
 * <p>Without {@link #setLayout(int)} it shows an androidx AlertDialog. With a layout it fills
 * these views of the layout: title (in layoutTitle), tvContentTitle (subtitle), content
 * (message), btnOk, btnCancel and line (two-button row) and btn_single (one-button row).
 */
public class DialogBuilder implements DialogInterface {

    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence message;

    /**
     * The *Set flags record that a setter ran. A button may be set with a null text and a null
     * listener, and those values alone could not tell it apart from a button never asked for.
     */
    private boolean positiveSet;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private boolean negativeSet;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean neutralSet;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * Set by setSingleButton and hideNegativeButton. Both paths then drop the negative button, and
     * the standard path also drops a neutral one.
     */
    private boolean singleButton;

    private boolean cancelable = true;
    /**
     * Boxed so that null means "not chosen". show() then copies cancelable, so a non-cancelable
     * dialog also ignores outside touches unless this was set explicitly.
     */
    private Boolean canceledOnTouchOutside;
    private boolean autoDismiss = true;
    private boolean messageClickable;
    private boolean fullWidth;
    /**
     * 0 selects the standard AlertDialog; any other value is inflated by createLayoutDialog.
     */
    private int layoutId;
    /**
     * Passed to both the AlertDialog.Builder and the Dialog constructor; 0 lets them take the
     * activity's default dialog theme.
     */
    private int style;
    private int iconRes;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * The dialog built by the latest show(). It is null before any show, or when show() found no
     * living activity. A second show() replaces it, so dismiss() and cancel() only reach the
     * newest dialog.
     */
    private Dialog dialog;

    public DialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * A heading shown above the message.
     */
    public DialogBuilder setSubtitle(CharSequence subtitle) {
        // The layout path shows it in its own view; the standard dialog puts it in bold before the
        // message through fullMessage.
        this.subtitle = subtitle;
        return this;
    }

    /**
     * The icon shown before the title of the standard dialog; 0 or a negative value (e.g. -1)
     * shows none, which is the default.
     */
    public DialogBuilder setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Lets links (ClickableSpan) in the message be tapped.
     */
    public DialogBuilder setMessageClickable(boolean clickable) {
        this.messageClickable = clickable;
        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveSet = true;
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeSet = true;
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralSet = true;
        neutralText = text;
        neutralListener = listener;
        return this;
    }

    /**
     * Makes it a one-button dialog with this button (reported as BUTTON_POSITIVE).
     */
    public DialogBuilder setSingleButton(CharSequence text, DialogInterface.OnClickListener listener) {
        singleButton = true;
        // positiveSet, the text and the listener all come from setPositiveButton, so a later
        // setPositiveButton call changes the button but keeps the one-button mode.
        return setPositiveButton(text, listener);
    }

    /**
     * Makes it a one-button dialog: only the positive button is shown.
     */
    public DialogBuilder hideNegativeButton() {
        // The negative button is then dropped. With neither a positive nor a neutral button set,
        // both paths fall back to a lone "确定" that only closes the dialog.
        singleButton = true;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * By default a dialog closes on an outside touch when it is cancelable.
     */
    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    /**
     * False keeps the dialog open when a button is tapped; {@link #dismiss()} closes it.
     */
    public DialogBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * The dialog's own layout; see the class comment for the views it fills.
     */
    public DialogBuilder setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * The dialog theme, e.g. R.style.DialogTranslucent.
     */
    public DialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * With a layout: true spreads the dialog over the screen width, false (default) uses 80% of it
     * on phones and at most 700 pixels on pads.
     */
    public DialogBuilder setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    /**
     * Shows the dialog on the activity of the context (or, failing that, the current activity).
     * Nothing is shown when there is no living activity.
     */
    public void show(Context context) {
        // Walking the wrapper chain finds an activity even behind a themed wrapper. An application
        // context yields null and falls back to the current activity.
        Activity activity = findActivity(context);
        if (activity == null) {
            activity = App.getCurrentActivity();
        }
        // On a finishing or destroyed activity nothing is built at all, so no window is attached
        // to a dead activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog = layoutId != 0 ? createLayoutDialog(activity) : createAlertDialog(activity);
        dialog.setCancelable(cancelable);
        // Null follows cancelable; for example, setCancelable(false) alone makes outside touches
        // do nothing too.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside != null ? canceledOnTouchOutside : cancelable);
        if (dismissListener != null) {
            // Wrapped so the listener receives this builder rather than the platform dialog,
            // matching what button listeners get.
            dialog.setOnDismissListener(d -> dismissListener.onDismiss(this));
        }
        dialog.show();
        // Both steps come after show(). The width is set on the shown window's attributes, and the
        // AlertDialog builds android.R.id.message during show, so an earlier findViewById would
        // find nothing.
        if (layoutId != 0) {
            applyWidth(activity, dialog.getWindow());
        } else if (messageClickable) {
            TextView messageView = dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Closes the shown dialog.
     */
    @Override
    public void dismiss() {
        // The isShowing guard makes repeated calls, or calls after the user already closed the
        // dialog, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * A view shown under the message, e.g. a check box; none by default.
     */
    protected View createExtraView(Context context) {
        // Called once per show(), so an override should return a new view each time. A view that
        // already has a parent cannot be added to another one.
        return null;
    }

    // ------------------------------------------------------------------ building

    private Dialog createAlertDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, style);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (iconRes > 0) {
            builder.setIcon(iconRes);
        }
        // The standard dialog has no separate subtitle view, so the subtitle is folded into the
        // message text.
        CharSequence text = fullMessage();
        if (!TextUtils.isEmpty(text)) {
            builder.setMessage(text);
        }
        // Branch order decides the buttons. Positive only gives "确定" and "取消". Neutral and
        // negative give both of those. A negative button with hideNegativeButton falls through to
        // the final lone "确定" with no listener.
        if (positiveSet) {
            builder.setPositiveButton(text(positiveText, "确定"), clickListener(positiveListener));
            if (!singleButton) {
                builder.setNegativeButton(text(negativeText, "取消"), clickListener(negativeListener));
            }
            if (neutralSet && !singleButton) {
                builder.setNeutralButton(text(neutralText, "知道了"), clickListener(neutralListener));
            }
        } else if (neutralSet) {
            builder.setNeutralButton(text(neutralText, "知道了"), clickListener(neutralListener));
            if (negativeSet && !singleButton) {
                builder.setNegativeButton(text(negativeText, "取消"), clickListener(negativeListener));
            }
        } else if (negativeSet && !singleButton) {
            builder.setNegativeButton(text(negativeText, "确定"), clickListener(negativeListener));
        } else {
            builder.setPositiveButton("确定", clickListener(null));
        }
        View extra = createExtraView(activity);
        if (extra != null) {
            // A 20 dp side padding converted to pixels, e.g. 55 px at density 2.75, keeps the
            // extra view off the dialog edges.
            int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
            android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
            frame.setPadding(pad, 0, pad, 0);
            frame.addView(extra);
            builder.setView(frame);
        }
        AlertDialog alert = builder.create();
        if (!autoDismiss) {
            // The platform closes the dialog on a button tap; to keep it open the taps are taken
            // over once the buttons exist.
            alert.setOnShowListener(d -> keepOpenOnClick(alert));
        }
        return alert;
    }

    /**
     * Adapts a caller listener: the platform dialog handle is dropped and this builder is passed
     * instead. A null listener does nothing, so the tap only closes the dialog through the
     * platform's own handling.
     */
    private DialogInterface.OnClickListener clickListener(DialogInterface.OnClickListener listener) {
        return (d, which) -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
        };
    }

    private void keepOpenOnClick(AlertDialog alert) {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // The order must match the buttons array. The fallback "确定" built when no button was set
        // gets a handler without a listener, so with autoDismiss false it does nothing, and only
        // dismiss() or a cancel closes the dialog.
        DialogInterface.OnClickListener[] listeners = {positiveSet ? positiveListener : null,
                negativeListener, neutralListener};
        for (int i = 0; i < buttons.length; i++) {
            View button = alert.getButton(buttons[i]);
            if (button == null) {
                continue;
            }
            int which = buttons[i];
            DialogInterface.OnClickListener listener = listeners[i];
            // Replaces the platform click handler entirely, so the dialog no longer closes itself;
            // the listener must call dismiss() on the dialog it receives.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(this, which);
                }
            });
        }
    }

    private Dialog createLayoutDialog(Activity activity) {
        Dialog layoutDialog = new Dialog(activity, style);
        // Without a window title, only the layout's own title row shows.
        layoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(activity).inflate(layoutId, null, false);

        // Every view here is optional. A missing id gives null and the bind helpers skip nulls, so
        // a layout may leave out any of them.
        TextView titleView = root.findViewById(R.id.title);
        View titleLayout = root.findViewById(R.id.layoutTitle);
        TextView subtitleView = root.findViewById(R.id.tvContentTitle);
        TextView contentView = root.findViewById(R.id.content);
        bindText(titleView, title);
        if (titleLayout != null) {
            // The whole title row is hidden, not just its text, so an empty title leaves no gap.
            titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        bindText(subtitleView, subtitle);
        bindText(contentView, message);
        if (messageClickable && contentView != null) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        View extra = createExtraView(activity);
        if (extra != null && contentView != null && contentView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            // Inserted right after the message in the message's own container. Without a message
            // view inside a ViewGroup, the extra view is not shown.
            parent.addView(extra, parent.indexOfChild(contentView) + 1);
        }

        TextView okView = root.findViewById(R.id.btnOk);
        TextView cancelView = root.findViewById(R.id.btnCancel);
        TextView singleView = root.findViewById(R.id.btn_single);
        View line = root.findViewById(R.id.line);

        CharSequence okText;
        DialogInterface.OnClickListener okListener;
        int okWhich;
        // The layout has one main slot. It takes the positive button if set, otherwise the neutral
        // one, so a neutral button set beside a positive one is not shown in this path.
        if (positiveSet) {
            okText = text(positiveText, "确定");
            okListener = positiveListener;
            okWhich = DialogInterface.BUTTON_POSITIVE;
        } else if (neutralSet) {
            okText = text(neutralText, "知道了");
            okListener = neutralListener;
            okWhich = DialogInterface.BUTTON_NEUTRAL;
        } else {
            okText = null;
            okListener = null;
            okWhich = DialogInterface.BUTTON_POSITIVE;
        }
        // Example: positive only with singleButton false makes showOk and showNegative both true,
        // giving "确定" and "取消" in the two-button row. Negative only gives showOk false and
        // showNegative true, so the single row reads "确定".
        boolean showNegative = !singleButton && (positiveSet || negativeSet);
        boolean showOk = okText != null;
        if (showOk && showNegative) {
            bindButton(layoutDialog, okView, okText, okListener, okWhich);
            bindButton(layoutDialog, cancelView, text(negativeText, "取消"), negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            setVisible(singleView, false);
            // The separator line belongs to the two-button row and is shown only there.
            setVisible(line, true);
        } else {
            // One button: the positive (or neutral) one, the negative one, or a plain "确定".
            if (showOk) {
                bindButton(layoutDialog, singleView, okText, okListener, okWhich);
            } else if (showNegative) {
                bindButton(layoutDialog, singleView, text(negativeText, "确定"), negativeListener,
                        DialogInterface.BUTTON_NEGATIVE);
            } else {
                bindButton(layoutDialog, singleView, "确定", null, DialogInterface.BUTTON_POSITIVE);
            }
            setVisible(okView, false);
            setVisible(cancelView, false);
            setVisible(line, false);
        }
        layoutDialog.setContentView(root);
        Window window = layoutDialog.getWindow();
        if (window != null) {
            // The layout draws its own background and corners.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return layoutDialog;
    }

    private void bindButton(Dialog owner, TextView view, CharSequence text,
                            DialogInterface.OnClickListener listener, int which) {
        if (view == null) {
            return;
        }
        // Made visible explicitly, whatever visibility the layout gave the view.
        view.setVisibility(View.VISIBLE);
        view.setText(text);
        view.setOnClickListener(v -> {
            // The dialog is closed before the listener runs, so a listener that opens another
            // dialog does so after this one has gone. The isShowing check avoids a second dismiss.
            if (autoDismiss && owner.isShowing()) {
                owner.dismiss();
            }
            if (listener != null) {
                listener.onClick(this, which);
            }
        });
    }

    private static void bindText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // Empty text hides the view, so an unset subtitle or message takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private CharSequence fullMessage() {
        if (TextUtils.isEmpty(subtitle)) {
            return message;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(subtitle);
        // The whole subtitle is bold, and EXCLUSIVE_EXCLUSIVE keeps the appended message unstyled.
        // Subtitle "Note" with message "Body" gives a bold "Note", a line break, then "Body".
        sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(message)) {
            sb.append("\n").append(message);
        }
        return sb;
    }

    private static CharSequence text(CharSequence text, String fallback) {
        // Null and empty text both fall back; for example, setPositiveButton("", l) shows "确定".
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    private void applyWidth(Activity activity, Window window) {
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (fullWidth) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (App.isPad()) {
            // A pad 1536 px wide gets 700 and one 600 px wide gets 600; a 1080 px phone gets 864
            // from the 80% branch.
            lp.width = Math.min(700, metrics.widthPixels);
        } else {
            lp.width = (int) (metrics.widthPixels * 0.8f);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private static Activity findActivity(Context context) {
        // An Activity is itself a ContextWrapper, so it is tested before unwrapping. The chain
        // ends at a base context that is not a wrapper, which returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
