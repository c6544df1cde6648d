/*
 * Binds AddPresenceActivity's views to its fields and sends clicks on the save and delete buttons
 * to its onClick. The constructor looks up each required view in the source view, casts it to the
 * field's type and keeps the two clickable views so unbind can detach their listeners. unbind then
 * clears every field and may be called only once.
 */
package com.telrevex.pro.ui.house;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class AddPresenceActivity_ViewBinding implements Unbinder {
    private AddPresenceActivity target;

    private View view2131296387;
    private View view2131296409;

    @UiThread
    public AddPresenceActivity_ViewBinding(AddPresenceActivity target) {
        // Uses the window's decor view as the root, so all five ids are looked up in the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddPresenceActivity_ViewBinding(final AddPresenceActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onClick'");
        target.btnDelete = view;
        view2131296387 = view;
        // The debouncing listener drops clicks that arrive in quick succession and passes the
        // tapped view to target.onClick, whose id selects the branch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvTips = (TextView) Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTips'", TextView.class);
        target.tvType = Utils.findRequiredViewAsType(source,R.id.tvType,"field 'tvType'", EditText.class);
        target.tvName = Utils.findRequiredViewAsType(source,R.id.name,"field 'tvName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onClick'");
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
        view2131296409 = view;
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
        AddPresenceActivity target = this.target;
        if (target == null) {
            // A second unbind call fails here, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.btnDelete = null;
        target.tvTips = null;
        target.tvType = null;
        target.tvName = null;
        target.btnSave = null;

        // Listeners are removed so the button views no longer reference the activity.
        view2131296387.setOnClickListener(null);
        view2131296387 = null;
        view2131296409.setOnClickListener(null);
        view2131296409 = null;
    }
}
