/*
 * Looks up NotaryListFragment's view fields in an inflated layout and routes clicks on the add
 * container to the fragment's onClick. unbind undoes this once, when the views go away.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class NotaryListFragment_ViewBinding implements Unbinder {
    private NotaryListFragment target;

    /**
     * Kept so that unbind can detach the listener from this view.
     */
    private View addContainerView;

    @UiThread
    public NotaryListFragment_ViewBinding(final NotaryListFragment target, View source) {
        this.target = target;
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        // layout_add is both the addContainer field and the click source, so it is fetched once as
        // a plain View and then cast.
        View view = Utils.findRequiredView(source, R.id.layout_add, "field 'addContainer' and method 'onClick'");
        target.addContainer = Utils.castView(view, R.id.layout_add, "field 'addContainer'", ViewGroup.class);
        this.addContainerView = view;
        // The debouncing listener drops taps that come too close together, so one quick double tap
        // cannot send two permission requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.btnAdd = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btnAdd'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotaryListFragment target = this.target;
        // A second unbind throws. After the first call, target is null and the fragment's fields
        // are cleared, so the views can no longer reach the fragment.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRefreshLayout = null;
            target.mRecyclerView = null;
            target.mEmptyView = null;
            target.addContainer = null;
            target.btnAdd = null;
            this.addContainerView.setOnClickListener((View.OnClickListener) null);
            this.addContainerView = null;
        }
    }
}
