/*
 * Connects ExpressVarValueListActivity to its layout. The constructor finds the recycler view, the
 * add button and the empty-hint view by id and stores them in the activity's fields. Clicks on
 * add, on the empty hint and on save all go to the activity's single onClick. unbind undoes this
 * and may run only once after binding.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EmptyHintView;

public class ExpressVarValueListActivity_ViewBinding implements Unbinder {
  private ExpressVarValueListActivity target;

  /**
   * Kept here so unbind can detach the listener; the save view has no activity field at all and is
   * held only by viewSave.
   */
  private View viewAdd;

  private View viewEmptyHint;

  private View viewSave;

  @UiThread
  public ExpressVarValueListActivity_ViewBinding(ExpressVarValueListActivity target) {
    // Binds against the window's decor view, so every id is searched in the whole activity
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExpressVarValueListActivity_ViewBinding(final ExpressVarValueListActivity target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // findRequiredView throws if the id is absent; the quoted text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.add, "field 'mViewAdd' and method 'onClick'");
    target.mViewAdd = view;
    viewAdd = view;
    // Debounced listener; all three views call the same onClick, which must tell them apart by the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'mEmptyHintView' and method 'onClick'");
    target.mEmptyHintView = Utils.castView(view, R.id.empty_hint_view, "field 'mEmptyHintView'", EmptyHintView.class);
    viewEmptyHint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'onClick'");
    viewSave = view;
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
    ExpressVarValueListActivity target = this.target;
    // A second call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewAdd = null;
    target.mEmptyHintView = null;

    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewEmptyHint.setOnClickListener(null);
    viewEmptyHint = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
