/*
 * Binds CaseInfoEditActivity's recycler view by id and clears it again on unbind.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class CaseInfoEditActivity_ViewBinding implements Unbinder {
  private CaseInfoEditActivity target;

  @UiThread
  public CaseInfoEditActivity_ViewBinding(CaseInfoEditActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CaseInfoEditActivity_ViewBinding(CaseInfoEditActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    CaseInfoEditActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
