/*
 * Connects the activity's annotated fields to views found by id and sends clicks on btn_batch and
 * search_btn to its onClick. It must be built after the layout is set, because each lookup is
 * required. unbind then clears every field and listener, and a second unbind throws.
 */
package com.telrevex.pro.ui.house;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class BatchSignOnSiteRecordActivity_ViewBinding implements Unbinder {

    private BatchSignOnSiteRecordActivity target;

    private View btnBatchView;
    private View searchBtnView;

    @UiThread
    public BatchSignOnSiteRecordActivity_ViewBinding(BatchSignOnSiteRecordActivity target) {
        // Looks views up under the window's decor view, which covers the whole activity content.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BatchSignOnSiteRecordActivity_ViewBinding(final BatchSignOnSiteRecordActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is missing or the view has another
        // type.
        target.mRefresh =
            Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefresh'", TwinklingRefreshLayout.class);
        target.mExListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'mExListView'", ExpandableListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        target.mSelect = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'mSelect'", CheckBox.class);
        target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_batch, "field 'mBtnBatch' and method 'onClick'");
        target.mBtnBatch = Utils.castView(view, R.id.btn_batch, "field 'mBtnBatch'", TextView.class);
        // The raw views are kept so unbind can remove their listeners.
        btnBatchView = view;
        // The debouncing listener ignores further clicks until its pending reset has run on the
        // main thread, so a fast double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.search_btn, "field 'mBtnSearch' and method 'onClick'");
        target.mBtnSearch = Utils.castView(view, R.id.search_btn, "field 'mBtnSearch'", TextView.class);
        searchBtnView = view;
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
        BatchSignOnSiteRecordActivity target = this.target;
        // target is cleared first, so any second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRefresh = null;
        target.mExListView = null;
        target.mEmptyView = null;
        target.mSelect = null;
        target.mSelectNum = null;
        target.mBtnBatch = null;
        target.mBtnSearch = null;

        // Removing the listeners stops the views from keeping the activity reachable after
        // unbinding.
        btnBatchView.setOnClickListener(null);
        btnBatchView = null;
        searchBtnView.setOnClickListener(null);
        searchBtnView = null;
    }

}
