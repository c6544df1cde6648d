/*
 * Binds the views of CaseRelatedActivity: the constructor looks up each required view under a root
 * view, stores it in the activity's field, and gives three clickable views a debouncing listener
 * that forwards to the activity's onClick. The unbinding step undoes all of that and may run only
 * once per binding. The single-argument constructor uses the activity's window decor view as the
 * root.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CaseRelatedActivity_ViewBinding implements Unbinder {
  private CaseRelatedActivity target;

  /**
   * The clickable views are kept here only so unbinding can detach their listeners.
   */
  private View viewRelateLayout;

  private View viewBtnBatch;

  private View viewCancel;

  @UiThread
  public CaseRelatedActivity_ViewBinding(CaseRelatedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaseRelatedActivity_ViewBinding(final CaseRelatedActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // quoted description names the field in that error.
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchView'", EditText.class);
    target.mSelectAll = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'mSelectAll'", CheckBox.class);
    target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mVarName = Utils.findRequiredViewAsType(source, R.id.varName, "field 'mVarName'", TextView.class);
    target.mRelatedVarRecycler = Utils.findRequiredViewAsType(source, R.id.related_var_recycler_view, "field 'mRelatedVarRecycler'", RecyclerView.class);
    // This view is both stored in a field and wired for clicks, so the description names both
    // uses.
    view = Utils.findRequiredView(source, R.id.relate_layout, "field 'mRelateVarView' and method 'onClick'");
    target.mRelateVarView = view;
    viewRelateLayout = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The batch and cancel views only get a listener; the activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.btn_batch, "method 'onClick'");
    viewBtnBatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CaseRelatedActivity target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchView = null;
    target.mSelectAll = null;
    target.mSelectNum = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mVarName = null;
    target.mRelatedVarRecycler = null;
    target.mRelateVarView = null;

    // Removing the listeners drops the anonymous objects that still reference the activity.
    viewRelateLayout.setOnClickListener(null);
    viewRelateLayout = null;
    viewBtnBatch.setOnClickListener(null);
    viewBtnBatch = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
