/*
 * Binds the fragment's annotated fields and the add-button click to views in the inflated layout,
 * and undoes this in unbind. The constructor finds each required view by id and assigns it
 * straight into the fragment's public fields, so those fields cannot be private. The add container
 * is kept in layoutAddView so unbind can detach its listener.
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

public class PersonListFragment_ViewBinding implements Unbinder {
    private PersonListFragment target;

    private View layoutAddView;

    @UiThread
    public PersonListFragment_ViewBinding(final PersonListFragment target, View source) {
        this.target = target;

        target.tipsContainer = Utils.findRequiredViewAsType(source, R.id.tipsContainer, "field 'tipsContainer'", ViewGroup.class);
        target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        // One view serves as both the addContainer field and the click source, so the view is
        // found once and then cast.
        View view = Utils.findRequiredView(source, R.id.layout_add, "field 'addContainer' and method 'onClick'");
        target.addContainer = Utils.castView(view, R.id.layout_add, "field 'addContainer'", ViewGroup.class);
        layoutAddView = view;
        // Clicks go through a debouncing listener before reaching PersonListFragment.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        PersonListFragment target = this.target;
        // target is cleared first, so a second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tipsContainer = null;
        target.mTvTips = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.addContainer = null;

        layoutAddView.setOnClickListener(null);
        layoutAddView = null;

    }
}
