/*
 * Looks up PersonDetailActivity's view fields and wires its manage, save and remove views to the
 * activity's onClick through debouncing listeners. unbind clears the fields and detaches those
 * listeners once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class PersonDetailActivity_ViewBinding implements Unbinder {
    private PersonDetailActivity target;

    /**
     * These hold the click sources so unbind can remove their listeners; remove has no field on
     * the activity, so only this class keeps it.
     */
    private View manageView;
    private View saveView;
    private View removeView;

    /**
     * Uses the window's decor view as the root, so the activity's layout must be set before
     * binding.
     */
    @UiThread
    public PersonDetailActivity_ViewBinding(PersonDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PersonDetailActivity_ViewBinding(final PersonDetailActivity target, View source) {
        this.target = target;
        target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'mTvAccount'", TextView.class);
        target.mTvRealName = Utils.findRequiredViewAsType(source, R.id.realName, "field 'mTvRealName'", TextView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", TextView.class);
        target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mTvPhone'", TextView.class);
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTvTime'", TextView.class);
        // The manage view is both a field on the activity and a click source, so one lookup serves
        // both.
        View manage = Utils.findRequiredView(source, R.id.manage, "field 'mViewManage' and method 'onClick'");
        target.mViewManage = manage;
        this.manageView = manage;
        manage.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The activity's permission logic hides the parent of this save view, not just the view.
        View save = Utils.findRequiredView(source, R.id.save, "field 'mViewSave' and method 'onClick'");
        target.mViewSave = save;
        this.saveView = save;
        save.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mIvCheck = Utils.findRequiredViewAsType(source, R.id.ivCheck, "field 'mIvCheck'", ImageView.class);
        // Remove is bound only for clicks; onClick tells it apart by its id.
        View remove = Utils.findRequiredView(source, R.id.remove, "method 'onClick'");
        this.removeView = remove;
        // Debouncing drops rapid repeat taps, so one double tap cannot open two delete dialogs.
        remove.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PersonDetailActivity target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.mTvAccount = null;
        target.mTvRealName = null;
        target.mTvName = null;
        target.mTvPhone = null;
        target.mTvTime = null;
        target.mViewManage = null;
        target.mViewSave = null;
        target.mIvCheck = null;

        // Detaching the listeners stops the views from holding the activity through the click
        // callbacks once bindings are cleared.
        manageView.setOnClickListener(null);
        manageView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        removeView.setOnClickListener(null);
        removeView = null;
    }
}
