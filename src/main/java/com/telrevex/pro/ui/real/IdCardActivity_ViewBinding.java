/*
 * Wires IdCardActivity's views and clicks. The constructor finds each bound view by id under the
 * source view and assigns it to the activity's field. It also routes taps on the two card images
 * and the recognise button to the activity's onClick. unbind clears the fields and detaches the
 * three listeners, and it may run only once.
 */
package com.telrevex.pro.ui.real;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class IdCardActivity_ViewBinding implements Unbinder {
    private IdCardActivity target;
    /**
     * These views are kept only so unbind can detach their click listeners.
     */
    private View portraitView;
    private View backView;
    private View recognizeView;

    @UiThread
    public IdCardActivity_ViewBinding(IdCardActivity target) {
        // Without an explicit root, views are searched from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IdCardActivity_ViewBinding(final IdCardActivity target, View source) {
        this.target = target;
        View view;
        // The portrait image is both a field and a click source, so one lookup fills the field and
        // also receives the listener.
        view = Utils.findRequiredView(source,  R.id.ivIdCardPortrait,  "field 'ivIdCardPortrait' and method 'onClick'");
        target.ivIdCardPortrait = Utils.castView(view,  R.id.ivIdCardPortrait,  "field 'ivIdCardPortrait'",  ImageView.class);
        this.portraitView = view;
        // DebouncingOnClickListener ignores clicks that arrive right after one it has just
        // handled, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source,  R.id.ivIdCardBack,  "field 'ivIdCardBack' and method 'onClick'");
        target.ivIdCardBack = Utils.castView(view,  R.id.ivIdCardBack,  "field 'ivIdCardBack'",  ImageView.class);
        this.backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutInfo = Utils.findRequiredView(source,  R.id.layoutInfo,  "field 'layoutInfo'");
        target.etName = Utils.findRequiredViewAsType(source,  R.id.etName,  "field 'etName'",  EditText.class);
        target.etIdNum = Utils.findRequiredViewAsType(source,  R.id.etIdNum,  "field 'etIdNum'",  EditText.class);
        target.tvDuration = Utils.findRequiredViewAsType(source,  R.id.tvDuration,  "field 'tvDuration'",  TextView.class);
        // The recognise button has no field in the activity; only its click handler is bound.
        view = Utils.findRequiredView(source,  R.id.recognize,  "method 'onClick'");
        this.recognizeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        IdCardActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any later unbind call throw above.
        this.target = null;

        target.ivIdCardPortrait = null;
        target.ivIdCardBack = null;
        target.layoutInfo = null;
        target.etName = null;
        target.etIdNum = null;
        target.tvDuration = null;

        // Removing the listeners drops the anonymous listeners' reference to the activity through
        // target.
        this.portraitView.setOnClickListener(null);
        this.portraitView = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.recognizeView.setOnClickListener(null);
        this.recognizeView = null;
    }
}
