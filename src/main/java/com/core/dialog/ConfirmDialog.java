/*
 * Adds a check box to a DialogBuilder and keeps its tick across rebuilds. While no box exists, or
 * after the dialog closes, the field checked holds the state, and createExtraView seeds each new
 * box from it. Button taps leave the dialog open, so the listener decides when to call
 * setLoading(true).
 */
package com.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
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
    /**
     * The saved tick; it is read only while checkBox is null and is written by setLoading.
     */
    private boolean checked;

    public ConfirmDialog() {
        // Button taps do not close the dialog, so a listener can refuse an unticked box.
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
            // The tick is saved before dismiss so a rebuilt box shows the same state; false leaves
            // the dialog untouched.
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

    /**
     * The seal check's choices: without a text the neutral button checks again, the negative one
     * saves the check.
     */
    @Override
    public ConfirmDialog setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // A null text falls back to the default label; these overrides return ConfirmDialog so a
        // chain of calls keeps this type.
        super.setNeutralButton(text != null ? text : "重新验证", listener);
        return this;
    }

    @Override
    public ConfirmDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text != null ? text : "保存", listener);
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
