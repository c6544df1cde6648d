/*
 * Wires CaseInfoFragment's four view fields and its onClick handler to the inflated layout, and
 * undoes that wiring in unbind. tvCaseInfo and tvEdit both route through debounced listeners to
 * the same onClick, which tells them apart by view id.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class CaseInfoFragment_ViewBinding implements Unbinder {
    private CaseInfoFragment target;

    private View tvCaseInfoView;
    private View tvEditView;

    @UiThread
    public CaseInfoFragment_ViewBinding(final CaseInfoFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRecyclerViewWorkReminder = Utils.findRequiredViewAsType(source, R.id.recycler_view_work_reminder, "field 'mRecyclerViewWorkReminder'", RecyclerView.class);
        // The same view serves as both field and click source, so it is looked up once and then
        // cast.
        View view = Utils.findRequiredView(source, R.id.tvCaseInfo, "field 'mTvCaseInfo' and method 'onClick'");
        target.mTvCaseInfo = Utils.castView(view, R.id.tvCaseInfo, "field 'mTvCaseInfo'", TextView.class);
        // Kept so that unbind can detach the listener.
        tvCaseInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mTvRemindedWork = Utils.findRequiredViewAsType(source, R.id.tvRemindedWork, "field 'mTvRemindedWork'", TextView.class);

        view = Utils.findRequiredView(source, R.id.tvEdit, "method 'onClick'");
        tvEditView = view;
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
        // A second call throws because the first one cleared target. Fields are nulled and
        // listeners removed so the views no longer call into the fragment.
        CaseInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mRecyclerViewWorkReminder = null;
        target.mTvCaseInfo = null;
        target.mTvRemindedWork = null;

        tvCaseInfoView.setOnClickListener(null);
        tvCaseInfoView = null;
        tvEditView.setOnClickListener(null);
        tvEditView = null;
    }
}
