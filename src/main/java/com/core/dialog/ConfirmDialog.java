package com.core.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import core.app.dialog.DialogBuilder;

/**
 * A {@link DialogBuilder} with a confirmation check box under the message. Its buttons do not
 * close it, so a listener can insist on the box being ticked ({@link #isChecked()}); once the
 * listener starts the work it calls {@link #setLoading(boolean)}.
 */
public class ConfirmDialog extends DialogBuilder {

    private CharSequence checkText;
    private CheckBox checkBox;
    private boolean checked;

    public ConfirmDialog() {
        setAutoDismiss(false);
    }

    /**
     * The statement the user ticks.
     */
    public ConfirmDialog setCheckText(CharSequence text) {
        this.checkText = text;
        return this;
    }

    public boolean isChecked() {
        return checkBox != null ? checkBox.isChecked() : checked;
    }

    /**
     * True: the choice is being carried out, the dialog closes (the screen shows its own
     * progress). False keeps it open.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            checked = isChecked();
            dismiss();
        }
    }

    @Override
    public ConfirmDialog setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public ConfirmDialog setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    protected View createExtraView(Context context) {
        checkBox = new CheckBox(context);
        checkBox.setText(checkText);
        checkBox.setChecked(checked);
        return checkBox;
    }
}
