/*
 * Binds PresenceRecordActivity's eight view fields from a root view. Clicks on the sign button and
 * on the empty view both go to the same onClick, which tells them apart by view id. unbind clears
 * all fields and both listeners, and a second call throws.
 */
package com.telrevex.pro.ui.house;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class PresenceRecordActivity_ViewBinding implements Unbinder {
    private PresenceRecordActivity target;

    private View viewBtnSingle;
    private View viewEmptyView;

    @UiThread
    public PresenceRecordActivity_ViewBinding(PresenceRecordActivity target) {
        // Uses the window's decor view as the root, so lookups cover the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PresenceRecordActivity_ViewBinding(final PresenceRecordActivity target, View source) {
        this.target = target;

        View view;
        target.tvLivePerson = Utils.findRequiredViewAsType(source, R.id.live_person, "field 'tvLivePerson'", TextView.class);
        target.tvLiveInfo = Utils.findRequiredViewAsType(source, R.id.live_info, "field 'tvLiveInfo'", TextView.class);
        target.tvRefuse = Utils.findRequiredViewAsType(source, R.id.tvRefuse, "field 'tvRefuse'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'tvTime'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // The view is looked up once, cast to TextView for the field, and then kept for the
        // listener and for unbind.
        view = Utils.findRequiredView(source, R.id.btn_single, "field 'btnSign' and method 'onClick'");
        target.btnSign = Utils.castView(view, R.id.btn_single, "field 'btnSign'", TextView.class);
        viewBtnSingle = view;
        // The debouncing listener drops rapid repeated taps, so a double tap does not start
        // signing twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The empty view is both a field and a click target, so it is kept in the same way as the
        // sign button.
        view = Utils.findRequiredView(source, R.id.empty_view, "field 'tvEmptyView' and method 'onClick'");
        target.tvEmptyView = Utils.castView(view, R.id.empty_view, "field 'tvEmptyView'", TextView.class);
        viewEmptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PresenceRecordActivity target = this.target;
        // A second unbind throws, because target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLivePerson = null;
        target.tvLiveInfo = null;
        target.tvRefuse = null;
        target.tvTime = null;
        target.tvName = null;
        target.mRecyclerView = null;
        target.btnSign = null;
        target.tvEmptyView = null;

        // The listeners are removed so the two views no longer hold a reference to the activity.
        viewBtnSingle.setOnClickListener(null);
        viewBtnSingle = null;
        viewEmptyView.setOnClickListener(null);
        viewEmptyView = null;
    }
}
