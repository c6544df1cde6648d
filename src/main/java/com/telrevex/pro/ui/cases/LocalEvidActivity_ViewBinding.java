/*
 * Connects the local evidence screen's views to its activity. The constructor looks up text
 * fields, a RecyclerView, a CheckBox and several plain layouts under one root and assigns them to
 * the activity's fields. Clicks on button1 go to onGo, and clicks on seven other views go to
 * onClick. Every listener view is also kept in a private field here, so unbind can clear both the
 * activity's fields and the listeners in one pass. unbind may run only once.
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

public class LocalEvidActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the guard against a second call.
   */
  private LocalEvidActivity target;

  private View goButtonView;

  private View batchSaveButtonView;

  private View editView;

  private View detailView;

  private View addButtonView;

  private View selectAllView;

  /**
   * evidTypeView and deleteButtonView are bound only for clicks and have no activity field, so
   * these private fields are the only way to reach them when unbinding.
   */
  private View evidTypeView;

  private View deleteButtonView;

  @UiThread
  public LocalEvidActivity_ViewBinding(LocalEvidActivity target) {
    // The decor view is the search root, so setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocalEvidActivity_ViewBinding(final LocalEvidActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both locates and casts the view. A missing id or a view of the wrong
    // class fails at bind time rather than on first use.
    target.mOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mOrgName'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mStandardMoney = Utils.findRequiredViewAsType(source, R.id.etMoney, "field 'mStandardMoney'", TextView.class);
    target.myMoney = Utils.findRequiredViewAsType(source, R.id.tvMoney, "field 'myMoney'", TextView.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'mNumber'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
    // This is the only binding here routed to onGo. All the other clickable views share onClick
    // and must be told apart there by view id.
    view = Utils.findRequiredView(source, R.id.button1, "field 'btnGo' and method 'onGo'");
    target.btnGo = Utils.castView(view, R.id.button1, "field 'btnGo'", TextView.class);
    goButtonView = view;
    // The debouncing listener ignores a repeat click until the main thread enables clicks again,
    // which stops double taps from firing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onGo(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBatchSave, "field 'btnBatchSave' and method 'onClick'");
    target.btnBatchSave = Utils.castView(view, R.id.btnBatchSave, "field 'btnBatchSave'", TextView.class);
    batchSaveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit, "field 'tvEdit' and method 'onClick'");
    target.tvEdit = Utils.castView(view, R.id.edit, "field 'tvEdit'", TextView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_detail, "field 'tvDetail' and method 'onClick'");
    target.tvDetail = Utils.castView(view, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    // layoutDetail and layoutEdit are stored as plain View instances with no cast and get no click
    // listener.
    target.layoutDetail = Utils.findRequiredView(source, R.id.detail, "field 'layoutDetail'");
    target.layoutEdit = Utils.findRequiredView(source, R.id.layoutEdit, "field 'layoutEdit'");
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onClick'");
    // btnAdd is stored uncast as a plain View, unlike the other buttons, which are cast to
    // TextView.
    target.btnAdd = view;
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mAllSelect' and method 'onClick'");
    // Cast to CheckBox, so the view at btn_select_all must be a CheckBox or binding fails.
    target.mAllSelect = Utils.castView(view, R.id.btn_select_all, "field 'mAllSelect'", CheckBox.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.evid_type, "method 'onClick'");
    evidTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onClick'");
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onClick(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalEvidActivity target = this.target;
    // Calling unbind twice throws here, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from keeping views from a layout that is being torn
    // down.
    target.mOrgName = null;
    target.mRecyclerView = null;
    target.mStandardMoney = null;
    target.myMoney = null;
    target.mNumber = null;
    target.mCount = null;
    target.btnGo = null;
    target.btnBatchSave = null;
    target.tvEdit = null;
    target.tvDetail = null;
    target.layoutDetail = null;
    target.layoutEdit = null;
    target.btnAdd = null;
    target.mAllSelect = null;

    // Each listener captures target, so each one is removed and its view reference dropped.
    goButtonView.setOnClickListener(null);
    goButtonView = null;
    batchSaveButtonView.setOnClickListener(null);
    batchSaveButtonView = null;
    editView.setOnClickListener(null);
    editView = null;
    detailView.setOnClickListener(null);
    detailView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    evidTypeView.setOnClickListener(null);
    evidTypeView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
