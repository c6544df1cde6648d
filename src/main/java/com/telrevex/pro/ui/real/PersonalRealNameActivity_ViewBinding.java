/*
 * Binds the views of PersonalRealNameActivity in ButterKnife style. The constructor looks up four
 * EditTextClear fields and the first-step button under a root view and writes them into the
 * activity's fields. Debounced clicks on that button go to target.onClick. unbind may run only
 * once; it clears those fields and removes the button's listener, so this object no longer holds
 * the activity's views.
 */
package com.telrevex.pro.ui.real;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EditTextClear;

public class PersonalRealNameActivity_ViewBinding implements Unbinder {
    private PersonalRealNameActivity target;

    /**
     * Kept so unbind can detach the click listener from the same view it was attached to.
     */
    private View viewBtnFirstStep;

    @UiThread
    public PersonalRealNameActivity_ViewBinding(PersonalRealNameActivity target) {
        // Uses the window's decor view as the root, so the activity must have set its content view
        // before this runs, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PersonalRealNameActivity_ViewBinding(final PersonalRealNameActivity target, View source) {
        this.target = target;

        View view;
        target.etRealName = Utils.findRequiredViewAsType(source, R.id.etRealName, "field 'etRealName'", EditTextClear.class);
        target.etBankNum = Utils.findRequiredViewAsType(source, R.id.etBankNum, "field 'etBankNum'", EditTextClear.class);
        target.etIdCard = Utils.findRequiredViewAsType(source, R.id.etIdCard, "field 'etIdCard'", EditTextClear.class);
        target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", EditTextClear.class);
        // One lookup serves both the field and the click binding, and the description string names
        // both in the error raised if the id is missing.
        view = Utils.findRequiredView(source, R.id.btnFirstStep, "field 'btnFirstStep' and method 'onClick'");
        target.btnFirstStep = Utils.castView(view, R.id.btnFirstStep, "field 'btnFirstStep'", Button.class);
        viewBtnFirstStep = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap calls
        // onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonalRealNameActivity target = this.target;
        // Nulling target first means a second unbind fails with this exception instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etRealName = null;
        target.etBankNum = null;
        target.etIdCard = null;
        target.etMobile = null;
        target.btnFirstStep = null;

        viewBtnFirstStep.setOnClickListener(null);
        viewBtnFirstStep = null;
    }
}
