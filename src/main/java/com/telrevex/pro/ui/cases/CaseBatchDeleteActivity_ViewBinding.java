/*
 * Connects CaseBatchDeleteActivity's annotated fields to views found under a root view, and sends
 * clicks on the select-all and batch buttons to its onClick through debounced listeners. The
 * one-argument constructor uses the window's decor view as the root. unbind nulls the fields and
 * detaches the listeners, and it can run only once.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CaseBatchDeleteActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the binding as cleared.
     */
    private CaseBatchDeleteActivity target;

    /**
     * Kept so that unbind can detach the click listeners.
     */
    private View viewSelectAll;
    private View viewBatch;

    @UiThread
    public CaseBatchDeleteActivity_ViewBinding(CaseBatchDeleteActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CaseBatchDeleteActivity_ViewBinding(final CaseBatchDeleteActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        // One view acts as both field and click target: it is found once, then cast to CheckBox.
        viewSelectAll = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAll' and method 'onClick'");
        target.mSelectAll = Utils.castView(viewSelectAll, R.id.btn_select_all, "field 'mSelectAll'", CheckBox.class);
        // The debouncing listener filters rapid repeat clicks before calling onClick.
        viewSelectAll.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View c) {
                target.onClick(c);
            }
        });
        target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
        viewBatch = Utils.findRequiredView(source, R.id.btn_batch, "field 'mBtnBatch' and method 'onClick'");
        target.mBtnBatch = Utils.castView(viewBatch, R.id.btn_batch, "field 'mBtnBatch'", TextView.class);
        viewBatch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View c) {
                target.onClick(c);
            }
        });
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CaseBatchDeleteActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mSelectAll = null;
        target.mSelectNum = null;
        target.mBtnBatch = null;
        target.mEmptyView = null;

        viewSelectAll.setOnClickListener(null);
        viewSelectAll = null;
        viewBatch.setOnClickListener(null);
        viewBatch = null;
    }
}
