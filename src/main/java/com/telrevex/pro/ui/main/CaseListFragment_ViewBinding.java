/*
 * Looks up the list screen's views in the source view, stores them in the CaseListFragment's
 * fields, and routes the cancel and OK buttons to its onClick through debouncing listeners. unbind
 * reverses this: it nulls the fragment's view fields and removes the two listeners, and may run
 * only once per binding.
 */
package com.telrevex.pro.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import jacky.widget.SearchLayout;

public class CaseListFragment_ViewBinding implements Unbinder {
    private CaseListFragment target;
    private View cancelButton;
    private View okButton;

    @UiThread
    public CaseListFragment_ViewBinding(final CaseListFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at once if the id is missing or the view has another type, so a layout
        // without these views cannot be bound.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchView'", SearchLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
        // The cancel button is stored as mTvCancel and also given a click listener, so one view
        // serves as both field and click source.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mTvCancel' and method 'onClick'");
        target.mTvCancel = Utils.castView(view, R.id.btn_cancel, "field 'mTvCancel'", TextView.class);
        this.cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The OK button only gets a listener; AllCaseFragment finds it again by id to change its
        // text.
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onClick'");
        this.okButton = view;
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
        // The target is read into a local and the field cleared first, so a repeated unbind hits
        // the null check and throws.
        CaseListFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmptyView = null;
        target.mSearchView = null;
        target.mTabLayout = null;
        target.mTvCancel = null;

        // Listeners are removed so the views no longer refer to the fragment through the anonymous
        // listeners.
        this.cancelButton.setOnClickListener(null);
        this.cancelButton = null;
        this.okButton.setOnClickListener(null);
        this.okButton = null;
    }
}
