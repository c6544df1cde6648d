/*
 * Binds BillActivity's views in the ButterKnife style. It fills the refresh layout, the recycler
 * and the empty hint fields, and sends debounced clicks on the empty hint to onClick. The window
 * constructor uses the decor view as the root. unbind clears the fields and the listener and may
 * run only once.
 */
package com.telrevex.pro.ui.mine;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.widget.EmptyHintView;

public class BillActivity_ViewBinding implements Unbinder {
    private BillActivity target;
    private View emptyHintView;

    @UiThread
    public BillActivity_ViewBinding(BillActivity target) {
        // The decor view covers the whole activity layout, so all three IDs can be found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BillActivity_ViewBinding(final BillActivity target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        // A single lookup serves both the field and the click handler; the description string
        // names both so a missing view produces a clear error.
        View view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'mEmptyHintView' and method 'onClick'");
        // castView checks that the found view is an EmptyHintView before it is assigned to the
        // field.
        target.mEmptyHintView = Utils.castView(view, R.id.empty_hint_view, "field 'mEmptyHintView'", EmptyHintView.class);
        // A separate reference is kept because the field on target is nulled in unbind before the
        // listener is removed.
        emptyHintView = view;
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
        BillActivity target = this.target;
        // Clearing target first makes a repeated unbind throw instead of acting twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmptyHintView = null;

        // Detaching the listener drops the anonymous class's reference to the activity.
        emptyHintView.setOnClickListener(null);
        emptyHintView = null;
    }
}
