/*
 * Binds PresenceFragment's refresh layout, list and empty text from a root view, and sends clicks
 * on the add layout to onCLick. unbind clears those fields and the listener, and it may be called
 * only once.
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
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class PresenceFragment_ViewBinding implements Unbinder {
    private PresenceFragment target;

    private View viewLayoutAdd;

    @UiThread
    public PresenceFragment_ViewBinding(final PresenceFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails at bind time if the id is missing or the view has a
        // different type.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_add, "method 'onCLick'");
        viewLayoutAdd = view;
        // ButterKnife's debouncing listener drops rapid repeated clicks, so one tap opens one add
        // screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCLick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PresenceFragment target = this.target;
        // A second unbind throws, because target was set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;

        // Removing the listener stops the view from keeping a reference to the fragment.
        viewLayoutAdd.setOnClickListener(null);
        viewLayoutAdd = null;
    }
}
