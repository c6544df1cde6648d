/*
 * Binds the views of the UploadFileActivity layout to that activity's fields and forwards clicks
 * on three of them to its onClick method. The constructor looks up each view by ID in the given
 * root, or the window decor view by default, and fails if a view is missing or has the wrong type.
 * It keeps references to the three clickable views so unbind can detach their listeners. unbind
 * clears the activity's fields and those listeners, and may run only once.
 */
package com.telrevex.pro.ui.cases.upload;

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

public class UploadFileActivity_ViewBinding implements Unbinder {
  private UploadFileActivity target;

  private View viewSelectAll;

  private View viewBtnBatch;

  private View viewBtnGroup;

  @UiThread
  public UploadFileActivity_ViewBinding(UploadFileActivity target) {
    // This form searches the whole window, so it works only after the activity has set its content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadFileActivity_ViewBinding(final UploadFileActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.expand_list_view, "field 'mListView'", ExpandableListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAll' and method 'onClick'");
    target.mSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'mSelectAll'", CheckBox.class);
    viewSelectAll = view;
    // The debouncing listener filters out rapid repeat clicks, so a double tap triggers the action
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three buttons share target.onClick, which has to tell them apart by the view it
        // receives.
        target.onClick(p0);
      }
    });
    target.mSelectNum = Utils.findRequiredViewAsType(source, R.id.select_num, "field 'mSelectNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_batch, "field 'mBtnBatch' and method 'onClick'");
    target.mBtnBatch = Utils.castView(view, R.id.btn_batch, "field 'mBtnBatch'", TextView.class);
    viewBtnBatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_group, "field 'mBtnGroup' and method 'onClick'");
    target.mBtnGroup = Utils.castView(view, R.id.btn_group, "field 'mBtnGroup'", TextView.class);
    viewBtnGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mLine = Utils.findRequiredView(source, R.id.line_gradient, "field 'mLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadFileActivity target = this.target;
    // A second call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshLayout = null;
    target.mSelectAll = null;
    target.mSelectNum = null;
    target.mBtnBatch = null;
    target.mBtnGroup = null;
    target.mEmptyView = null;
    target.mLine = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewBtnBatch.setOnClickListener(null);
    viewBtnBatch = null;
    viewBtnGroup.setOnClickListener(null);
    viewBtnGroup = null;
  }
}
