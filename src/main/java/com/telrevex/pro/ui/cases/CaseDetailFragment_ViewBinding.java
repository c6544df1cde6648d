/*
 * Looks up each view the fragment needs in its inflated layout, stores it in the fragment's fields
 * and routes taps and long presses to onCLick and onLongCLick. findRequiredView fails when an id
 * is absent, so the layout must contain all nine listened ids plus the view-only ones. Each view
 * with a listener is also kept in a private field so unbind can detach that listener and drop
 * every reference. A binding can be cleared only once; a second unbind throws.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

/**
 * Holds the target until unbind; the nine view fields exist only so their listeners can be removed
 * later.
 */
public class CaseDetailFragment_ViewBinding implements Unbinder {
    private CaseDetailFragment target;
    private View viewCaseNo;
    private View viewCaseName;
    private View viewCaseUrl;
    private View viewBtnExit;
    private View viewBtnSave;
    private View viewBtnDelete;
    private View viewBtnSaveEver;
    private View viewLayoutRemark;
    private View viewLayoutName;

    /**
     * Must run on the UI thread with source being the root of the fragment's inflated layout.
     */
    @UiThread
    public CaseDetailFragment_ViewBinding(final CaseDetailFragment target, View source) {
        this.target = target;

        View view;
        // The same view both fills a field and gets a listener, so it is looked up once and then
        // cast; castView checks that it really is a TextView.
        view = Utils.findRequiredView(source, R.id.case_no, "field 'mCaseNo' and method 'onLongCLick'");
        target.mCaseNo = Utils.castView(view, R.id.case_no, "field 'mCaseNo'", TextView.class);
        viewCaseNo = view;
        // The long-click result is whatever the fragment returns, which is always true.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongCLick(p0);
            }
        });
        target.mAccount = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.case_name, "field 'mCaseName' and method 'onLongCLick'");
        target.mCaseName = Utils.castView(view, R.id.case_name, "field 'mCaseName'", EditText.class);
        viewCaseName = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongCLick(p0);
            }
        });
        target.mCaseType = Utils.findRequiredViewAsType(source, R.id.case_type, "field 'mCaseType'", TextView.class);
        view = Utils.findRequiredView(source, R.id.case_url, "field 'mCaseUrl' and method 'onCLick'");
        target.mCaseUrl = Utils.castView(view, R.id.case_url, "field 'mCaseUrl'", TextView.class);
        viewCaseUrl = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread next runs its queue, so a quick double tap calls onCLick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
        // Views without a listener are found and cast in one call and need no private field.
        target.mCaseRemark = Utils.findRequiredViewAsType(source, R.id.case_remark, "field 'mCaseRemark'", EditText.class);
        target.mOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mOrgName'", TextView.class);
        target.mCaseSecondType = Utils.findRequiredViewAsType(source, R.id.case_second_type, "field 'mCaseSecondType'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_exit, "field 'btnExit' and method 'onCLick'");
        target.btnExit = view;
        viewBtnExit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onCLick'");
        target.btnSave = view;
        viewBtnSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'onCLick'");
        target.btnDelete = view;
        viewBtnDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
        // These three ids only trigger onCLick and have no field in the fragment, so the error
        // text names just the method.
        view = Utils.findRequiredView(source, R.id.btn_save_ever, "method 'onCLick'");
        viewBtnSaveEver = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_remark, "method 'onCLick'");
        viewLayoutRemark = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_name, "method 'onCLick'");
        viewLayoutName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCLick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CaseDetailFragment target = this.target;
        // The target is cleared on the first call, so any second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's view fields releases the old view hierarchy; the fragment must
        // not use these fields after unbind.
        target.mCaseNo = null;
        target.mAccount = null;
        target.mCaseName = null;
        target.mCaseType = null;
        target.mCaseUrl = null;
        target.mCaseRemark = null;
        target.mOrgName = null;
        target.mCaseSecondType = null;
        target.btnExit = null;
        target.btnSave = null;
        target.btnDelete = null;

        // Removing each listener drops the anonymous classes that still hold the fragment, so the
        // views no longer keep it reachable.
        viewCaseNo.setOnLongClickListener(null);
        viewCaseNo = null;
        viewCaseName.setOnLongClickListener(null);
        viewCaseName = null;
        viewCaseUrl.setOnClickListener(null);
        viewCaseUrl = null;
        viewBtnExit.setOnClickListener(null);
        viewBtnExit = null;
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
        viewBtnDelete.setOnClickListener(null);
        viewBtnDelete = null;
        viewBtnSaveEver.setOnClickListener(null);
        viewBtnSaveEver = null;
        viewLayoutRemark.setOnClickListener(null);
        viewLayoutRemark = null;
        viewLayoutName.setOnClickListener(null);
        viewLayoutName = null;
    }
}
